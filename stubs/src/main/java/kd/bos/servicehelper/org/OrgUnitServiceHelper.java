package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the host platform's organisation service: properties of an org from the host's
 * table t_bos_org (which holds the root org 100000); empty for an unknown org.
 */
public class OrgUnitServiceHelper {

    public static Map<String, Object> getOrgProperty(long orgId, List<String> propertys) {
        Map<String, Object> props = new HashMap<>();
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", String.join(",", propertys),
                new QFilter[]{new QFilter("id", "=", orgId)});
        if (org != null) {
            for (String p : propertys) {
                props.put(p, org.get(p));
            }
        }
        return props;
    }
}
