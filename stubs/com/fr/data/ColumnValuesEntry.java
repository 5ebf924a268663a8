// Stand-in for the maker's submit row: the column values of one row, whether it is deleted or
// changed, and the cell that produced it.
package com.fr.data;

import com.fr.stable.ColumnRow;

import java.io.Serializable;

public class ColumnValuesEntry implements Serializable {

    private Object[] columnValues;
    private boolean doDelete;
    private boolean modified;
    private ColumnRow baseLocation;

    public ColumnValuesEntry(Object[] columnValues, boolean doDelete, boolean modified, ColumnRow baseLocation) {
        this.columnValues = columnValues;
        this.doDelete = doDelete;
        this.modified = modified;
        this.baseLocation = baseLocation;
    }

    public Object[] getColumnValues() {
        return columnValues;
    }

    public boolean isDoDelete() {
        return doDelete;
    }

    /**
     * True when the row is to be written (not an update that is ignored).
     */
    public boolean isModified() {
        return modified;
    }

    public ColumnRow getBaseLocation() {
        return baseLocation;
    }
}
