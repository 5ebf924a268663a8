// Stand-in for the maker's table data source: a holder of named table data (a workbook, a form).
package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.script.CalculatorKey;

import java.util.Iterator;

public interface TableDataSource {

    /**
     * Calculator attribute: the table data source the calculation runs in.
     */
    CalculatorKey KEY = CalculatorKey.createKey("$TABLE_DATA_SOURCE");

    TableData getTableData(String name);

    Iterator getTableDataNameIterator();

    void putTableData(String name, TableData tableData);

    boolean renameTableData(String oldName, String newName);

    void removeTableData(String name);

    void clearAllTableData();
}
