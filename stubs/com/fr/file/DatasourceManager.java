// Stand-in for the maker's server data configuration: the server's named table data and
// database connections, in memory.
package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class DatasourceManager {

    private static final DatasourceManager INSTANCE = new DatasourceManager();

    private final Map<String, TableData> tableDatas = new ConcurrentSkipListMap<>();
    private final Map<String, Connection> connections = new ConcurrentSkipListMap<>();

    public static DatasourceManager getProviderInstance() {
        return INSTANCE;
    }

    public TableData getTableData(String name) {
        return name == null ? null : tableDatas.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        if (tableData == null) {
            tableDatas.remove(name);
        } else {
            tableDatas.put(name, tableData);
        }
    }

    public Connection getConnection(String name) {
        return name == null ? null : connections.get(name);
    }

    public void putConnection(String name, Connection connection) {
        if (connection == null) {
            connections.remove(name);
        } else {
            connections.put(name, connection);
        }
    }

    /** The names in alphabetical order. */
    public Iterator<String> getTableDataNameIterator() {
        return new ArrayList<>(tableDatas.keySet()).iterator();
    }
}
