package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the host platform's coding rules: the next number of an entity, counted in the
 * host's table t_bos_coderule.
 */
public class CodeRuleServiceHelper {

    public static synchronized String getNumber(String entityName, DynamicObject obj, String orgId) {
        DB.update(DBRoute.of("sys"), "merge into t_bos_coderule (fentity, fseq) key (fentity) values (?, "
                + "coalesce((select fseq from t_bos_coderule where fentity = ?), 0) + 1)", new Object[]{entityName, entityName});
        long seq = DB.query(DBRoute.of("sys"), "select fseq from t_bos_coderule where fentity = ?",
                new Object[]{entityName}, rs -> {
                    rs.next();
                    return rs.getLong(1);
                });
        return String.format("%s-%06d", entityName.toUpperCase(), seq);
    }
}
