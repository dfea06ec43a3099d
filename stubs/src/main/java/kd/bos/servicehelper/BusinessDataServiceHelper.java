package kd.bos.servicehelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

/**
 * Stand-in for the host platform's business data service: new objects and objects loaded by
 * primary key, with their entries.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        IDataEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObject obj = new DynamicObject(type);
        for (String entry : type.getEntryTables().keySet()) {
            obj.set(entry, new DynamicObjectCollection(null));
        }
        return obj;
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        IDataEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<Object> params = Collections.singletonList(pk);
        // Each property here holds its raw column value, so a property that refers to other data
        // holds that data's id, whereas the host platform's loadSingle gives the referenced
        // object.
        List<DynamicObject> rows = ORM.read(type, "select * from " + type.getTable() + " where fid = ?",
                params, null, false);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject obj = rows.get(0);
        for (Map.Entry<String, String> entry : type.getEntryTables().entrySet()) {
            DynamicObjectCollection coll = new DynamicObjectCollection(null);
            coll.addAll(ORM.read(null, "select * from " + entry.getValue() + " where fid = ? order by fentryid",
                    params, null, true));
            obj.set(entry.getKey(), coll);
        }
        return obj;
    }
}
