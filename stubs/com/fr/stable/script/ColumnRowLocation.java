// Stand-in for the maker's stable library (com.fr.stable.script.ColumnRowLocation): written from this project's callers.
package com.fr.stable.script;

/** The location part of a cell reference: its dimensions. */
public class ColumnRowLocation implements java.io.Serializable {

    /** Every position (A1[B1:!0] style references to all results). */
    public static final ColumnRowLocation ALL = new ColumnRowLocation(new LocationDim[0]);

    private final LocationDim[] dims;

    public ColumnRowLocation(LocationDim[] dims) {
        this.dims = dims == null ? new LocationDim[0] : dims;
    }

    public LocationDim[] getDims() {
        return dims;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dims.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(dims[i]);
        }
        return sb.toString();
    }
}
