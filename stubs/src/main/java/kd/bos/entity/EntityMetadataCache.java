package kd.bos.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for the host platform's metadata cache. Entity x is table t_x; the entry tables of an
 * entity are kept in ENTRY_TABLES, the one place that names them.
 */
public class EntityMetadataCache {

    private static final Map<String, Map<String, String>> ENTRY_TABLES = new HashMap<>();

    static {
        ENTRY_TABLES.put("gai_repo_info", Collections.singletonMap("doc_manage", "t_gai_repo_doc_manage"));
    }

    public static IDataEntityType getDataEntityType(String name) {
        Map<String, String> entries = ENTRY_TABLES.getOrDefault(name, Collections.emptyMap());
        return new IDataEntityType() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getTable() {
                return "t_" + name;
            }

            @Override
            public Map<String, String> getEntryTables() {
                return entries;
            }
        };
    }
}
