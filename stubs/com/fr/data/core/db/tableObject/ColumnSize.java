// Stand-in for the maker's column size (length, and scale for decimals) of a table column.
package com.fr.data.core.db.tableObject;

import java.io.Serializable;

public class ColumnSize implements Serializable {

    private int size;
    private int scale;

    public ColumnSize(int size) {
        this(size, 0);
    }

    public ColumnSize(int size, int scale) {
        this.size = size;
        this.scale = scale;
    }

    public int getSize() {
        return size;
    }

    public int getScale() {
        return scale;
    }
}
