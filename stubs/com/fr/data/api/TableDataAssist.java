// Stand-in for the maker's table data lookup: a data set by name, from the template first and
// then from the server.
package com.fr.data.api;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;

public class TableDataAssist {

    private TableDataAssist() {
    }

    public static TableData getTableData(TableDataSource source, String name) {
        if (name == null) {
            return null;
        }
        if (source != null) {
            TableData td = source.getTableData(name);
            if (td != null) {
                return td;
            }
        }
        return DatasourceManager.getProviderInstance().getTableData(name);
    }
}
