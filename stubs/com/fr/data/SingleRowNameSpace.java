// Stand-in for the maker's single-row name space: inside a formula, a column name of a data
// model stands for that column's value in the current row.
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * Resolves a column name (case-insensitive), "#n" or "$n" (column n, 1-based) to the value at
 * the current row; other names go to the extra parameters, if any.
 */
public class SingleRowNameSpace extends AbstractNameSpace {

    private DataModel dataModel;
    private int rowIndex;
    private Map parameters;

    public SingleRowNameSpace(DataModel dataModel, int rowIndex, Map parameters) {
        this.dataModel = dataModel;
        this.rowIndex = rowIndex;
        this.parameters = parameters;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Object getVariable(Object identifier, CalculatorProvider provider) {
        if (identifier == null) {
            return null;
        }
        String name = identifier.toString();
        if (dataModel != null && rowIndex >= 0) {
            try {
                int col = columnIndex(name);
                if (col >= 0 && rowIndex < dataModel.getRowCount()) {
                    return dataModel.getValueAt(rowIndex, col);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return parameters == null ? null : parameters.get(name);
    }

    private int columnIndex(String name) throws Exception {
        int count = dataModel.getColumnCount();
        if (name.length() > 1 && (name.charAt(0) == '#' || name.charAt(0) == '$')) {
            try {
                int n = Integer.parseInt(name.substring(1));
                return n >= 1 && n <= count ? n - 1 : -1;
            } catch (NumberFormatException ignore) {
                // a column whose name starts with # or $
            }
        }
        for (int i = 0; i < count; i++) {
            if (name.equalsIgnoreCase(dataModel.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }
}
