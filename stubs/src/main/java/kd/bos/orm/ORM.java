package kd.bos.orm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's ORM. Ids come from one database sequence. The static helpers
 * hold the mapping rule shared by the service helpers: property a_b is column fab, id is fid, and
 * the id of an entry row is fentryid (its fid is the id of the row it belongs to).
 */
public class ORM {

    private static final Map<String, Set<String>> TABLE_COLUMNS = new ConcurrentHashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return genLongIds(entityName, 1)[0];
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DB.query(DBRoute.of("sys"), "select next value for seq_bos_id", rs -> {
                rs.next();
                return rs.getLong(1);
            });
        }
        return ids;
    }

    public static String column(String property, boolean entry) {
        if ("id".equalsIgnoreCase(property)) {
            return entry ? "fentryid" : "fid";
        }
        return "f" + DynamicObject.key(property);
    }

    /**
     * The column names of a table, lower case.
     */
    public static Set<String> columns(String table) {
        return TABLE_COLUMNS.computeIfAbsent(table.toLowerCase(), t -> DB.query(DBRoute.of("sys"),
                "select * from " + t + " where 1 = 0", rs -> {
                    Set<String> cols = new LinkedHashSet<>();
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        cols.add(md.getColumnName(i).toLowerCase());
                    }
                    return cols;
                }));
    }

    /**
     * Reads every row of a query into data objects; each column's value is kept under the column
     * name without its leading f (fentryid as id for entry rows), or under the given names.
     */
    public static List<DynamicObject> read(IDataEntityType type, String sql, List<Object> params,
                                           String[] names, boolean entry) {
        try (Connection c = DB.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            List<DynamicObject> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    DynamicObject row = new DynamicObject(type);
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String col = md.getColumnLabel(i).toLowerCase();
                        Object value = md.getColumnType(i) == Types.CLOB ? rs.getString(i) : rs.getObject(i);
                        if (names != null) {
                            row.set(names[i - 1], value);
                        } else if (!(entry && "fid".equals(col))) {
                            row.set("fentryid".equals(col) ? "id" : col.substring(1), value);
                        }
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }
}
