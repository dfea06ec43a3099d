package kd.bos.dataentity.metadata;

import java.util.Map;

/**
 * Stand-in for the host platform's entity metadata: the entity's name, its table and the tables
 * of its entries (entry name to table).
 */
public interface IDataEntityType {

    String getName();

    String getTable();

    Map<String, String> getEntryTables();
}
