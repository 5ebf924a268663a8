// Stand-in for the maker's data helper: column lookup in a data model, safe value reads and the
// column metadata query of a table.
package com.fr.data.core;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.general.data.DataModel;

public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * Index of the column named columnName (exact name first, then ignoring case), or -1.
     */
    public static int getColumnIndexByName(DataModel model, String columnName) {
        if (model == null || columnName == null) {
            return -1;
        }
        try {
            int count = model.getColumnCount();
            for (int i = 0; i < count; i++) {
                if (columnName.equals(model.getColumnName(i))) {
                    return i;
                }
            }
            for (int i = 0; i < count; i++) {
                if (columnName.equalsIgnoreCase(model.getColumnName(i))) {
                    return i;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * The value at (row, column), or null when the position is outside the model or can't be read.
     */
    public static Object getTableDataValue(DataModel model, int row, int column) {
        if (model == null || row < 0 || column < 0) {
            return null;
        }
        try {
            if (column >= model.getColumnCount() || row >= model.getRowCount()) {
                return null;
            }
            return model.getValueAt(row, column);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A query that returns the table's columns and no row.
     */
    public static String createColumnSelectSQL(Table table, Dialect dialect) {
        return "SELECT * FROM " + table.toStatementSQLString(dialect) + " WHERE 1 = 0";
    }
}
