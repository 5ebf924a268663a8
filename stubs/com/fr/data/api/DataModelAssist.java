// Stand-in for the maker's data model helper: runs the data set of a name in a calculation.
package com.fr.data.api;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

public class DataModelAssist {

    private DataModelAssist() {
    }

    /**
     * The data model of the data set named name, looked up in the calculation's table data
     * source and then on the server; null when there is no such data set.
     */
    public static DataModel executeLiveDataModel(Calculator calculator, String name) {
        Object source = calculator == null ? null : calculator.getAttribute(TableDataSource.KEY);
        TableData td = TableDataAssist.getTableData(source instanceof TableDataSource ? (TableDataSource) source : null, name);
        return td == null ? null : td.createDataModel(calculator);
    }
}
