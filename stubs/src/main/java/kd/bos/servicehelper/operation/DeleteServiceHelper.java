package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the host platform's delete service: objects with their entry rows, by primary keys
 * or by filters.
 */
public class DeleteServiceHelper {

    public static int delete(IDataEntityType type, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            for (String entryTable : type.getEntryTables().values()) {
                DB.update(DBRoute.of("sys"), "delete from " + entryTable + " where fid = ?", new Object[]{pk});
            }
            count += DB.update(DBRoute.of("sys"), "delete from " + type.getTable() + " where fid = ?", new Object[]{pk});
        }
        return count;
    }

    public static int delete(String entityName, QFilter[] filters) {
        Object[] pks = QueryServiceHelper.query(entityName, "id", filters).stream()
                .map(DynamicObject::getPkValue).toArray();
        return delete(EntityMetadataCache.getDataEntityType(entityName), pks);
    }
}
