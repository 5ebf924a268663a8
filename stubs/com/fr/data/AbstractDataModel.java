// Stand-in for the maker's data model base class: a table of rows and columns.
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

public abstract class AbstractDataModel implements DataModel {

    /**
     * Index of the column of that name (ignoring case), or -1.
     */
    public int getColumnIndex(String name) throws TableDataException {
        if (name == null) {
            return -1;
        }
        for (int i = 0, count = getColumnCount(); i < count; i++) {
            if (name.equalsIgnoreCase(getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    public void release() throws Exception {
    }
}
