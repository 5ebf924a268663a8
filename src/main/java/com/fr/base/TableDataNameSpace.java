/*
 * Resolves a name in a formula to the data set of that name, looked up in the TableDataSource
 * stored as the calculator's attribute. The single shared instance holds no state.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * A name space that gives the data sets of the calculation's table data source by name.
 */
public class TableDataNameSpace extends AbstractNameSpace {

    private static final TableDataNameSpace INSTANCE = new TableDataNameSpace();

    private TableDataNameSpace() {
    }

    public static TableDataNameSpace getInstance() {
        return INSTANCE;
    }

    /**
     * The name is turned to text with toString. A null name or calculator, or a missing source
     * attribute, gives null.
     */
    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (name == null || calculator == null) {
            return null;
        }
        Object source = calculator.getAttribute(TableDataSource.KEY);
        if (source instanceof TableDataSource) {
            return ((TableDataSource) source).getTableData(name.toString());
        }
        return null;
    }
}
