// Stand-in for the maker's data library: a column of a table data set, named or by 1-based index
// ("#2" when given by index).
package com.fr.general.data;

import java.io.Serializable;

public class TableDataColumn implements Serializable, Cloneable {

    private final String name;
    private final int index;

    private TableDataColumn(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public static TableDataColumn createColumn(String name) {
        return new TableDataColumn(name, -1);
    }

    public static TableDataColumn createColumn(int index) {
        return new TableDataColumn(null, index);
    }

    /** The column's name, or "#index" for a column given by index; null for no column. */
    public static String getColumnName(TableDataColumn column) {
        if (column == null) {
            return null;
        }
        return column.name != null ? column.name : "#" + column.index;
    }

    /** The 0-based index of the column in the model, -1 when it is not there. */
    public int getColumnIndex(DataModel model, Object calculator) throws TableDataException {
        if (name != null) {
            return model.getColumnIndex(name);
        }
        int i = index - 1;
        return i >= 0 && i < model.getColumnCount() ? i : -1;
    }

    public boolean equals(Object o) {
        return o instanceof TableDataColumn && getColumnName(this).equals(getColumnName((TableDataColumn) o));
    }

    public int hashCode() {
        return getColumnName(this).hashCode();
    }

    public String toString() {
        return getColumnName(this);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
