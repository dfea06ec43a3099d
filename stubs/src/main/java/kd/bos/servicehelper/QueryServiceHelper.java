package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's query service: flat rows keyed by the selected names. A name
 * such as doc_manage.file_name reads the entry's column and gives one row per entry row.
 */
public class QueryServiceHelper {

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        IDataEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        Set<String> entries = new LinkedHashSet<>();
        // This stub takes any name with a dot as entry.column, unlike the host platform, where a
        // dotted name can also read a property of referenced data, such as its number.
        Function<String, String> resolver = p -> {
            int dot = p.indexOf('.');
            if (dot > 0) {
                String entry = p.substring(0, dot);
                entries.add(entry);
                return entry + "." + ORM.column(p.substring(dot + 1), true);
            }
            return "h." + ORM.column(p, false);
        };
        String[] names = selectFields.split(",");
        List<String> cols = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
            cols.add(resolver.apply(names[i]));
        }
        List<Object> params = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            conditions.add(filter.toSql(resolver, params));
        }
        StringBuilder sql = new StringBuilder("select ").append(String.join(",", cols))
                .append(" from ").append(type.getTable()).append(" h");
        for (String entry : entries) {
            sql.append(" inner join ").append(type.getEntryTables().get(entry)).append(' ').append(entry)
                    .append(" on ").append(entry).append(".fid = h.fid");
        }
        if (!conditions.isEmpty()) {
            sql.append(" where ").append(String.join(" and ", conditions));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        rows.addAll(ORM.read(type, sql.toString(), params, names, false));
        return rows;
    }
}
