// Stand-in for the maker's stable library (com.fr.stable.script.LocationDim): written from this project's callers.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One dimension of a location in a cell reference such as A1[B1:2]: the cell (B1), the operation
 * (0 absolute, 1 forward "+", 2 backward "-") and the index.
 */
public class LocationDim implements java.io.Serializable {

    public static final int ABSOLUTE = 0;
    public static final int FORWARD = 1;
    public static final int BACKWARD = 2;

    private final ColumnRow columnrow;
    private final int op;
    private final int index;

    public LocationDim(ColumnRow columnrow, int op, int index) {
        this.columnrow = columnrow;
        this.op = op;
        this.index = index;
    }

    public ColumnRow getColumnrow() {
        return columnrow;
    }

    public int getOp() {
        return op;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        return columnrow + ":" + (op == FORWARD ? "+" : op == BACKWARD ? "-" : "!") + index;
    }
}
