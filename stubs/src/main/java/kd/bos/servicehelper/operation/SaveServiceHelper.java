package kd.bos.servicehelper.operation;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;

/**
 * Stand-in for the host platform's save service: inserts a new object or updates a stored one,
 * stamps modifytime, and writes the rows of its entries anew.
 */
public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            IDataEntityType type = obj.getDataEntityType();
            if (obj.getLong("id") == 0L) {
                obj.set("id", ORM.create().genLongId(type.getName()));
            }
            if (ORM.columns(type.getTable()).contains("fmodifytime")) {
                obj.set("modifytime", new Timestamp(System.currentTimeMillis()));
            }
            long id = obj.getLong("id");
            boolean exists = DB.query(DBRoute.of("sys"), "select count(1) from " + type.getTable() + " where fid = ?",
                    new Object[]{id}, rs -> rs.next() && rs.getInt(1) > 0);
            write(type.getTable(), obj, null, exists);
            for (Map.Entry<String, String> entry : type.getEntryTables().entrySet()) {
                DB.update(DBRoute.of("sys"), "delete from " + entry.getValue() + " where fid = ?", new Object[]{id});
                for (DynamicObject row : obj.getDynamicObjectCollection(entry.getKey())) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", ORM.create().genLongId(type.getName()));
                    }
                    write(entry.getValue(), row, id, false);
                }
            }
        }
        return objs;
    }

    public static DynamicObject[] update(DynamicObject... objs) {
        return save(objs);
    }

    private static void write(String table, DynamicObject obj, Long parentId, boolean update) {
        List<String> cols = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (String col : ORM.columns(table)) {
            String key = "fid".equals(col) ? (parentId == null ? "id" : null)
                    : "fentryid".equals(col) ? "id" : col.substring(1);
            Object value = key == null ? parentId : obj.get(key);
            if (key != null && !obj.getValues().containsKey(DynamicObject.key(key))) {
                continue;
            }
            cols.add(col);
            params.add(value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value);
        }
        String sql;
        if (update) {
            params.add(obj.getLong("id"));
            sql = "update " + table + " set " + String.join(" = ?,", cols) + " = ? where fid = ?";
        } else {
            sql = "insert into " + table + " (" + String.join(",", cols) + ") values ("
                    + String.join(",", java.util.Collections.nCopies(cols.size(), "?")) + ")";
        }
        DB.update(DBRoute.of("sys"), sql, params.toArray());
    }
}
