package com.fr.report.cell.cellattr.core.group;

/**
 * One group of rows: the value shown for it and the indexes of its rows in the data model.
 */
public class Group {

    private final Object value;
    private final int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        // A null array becomes empty, so getArray never returns null; a given array is kept, not
        // copied.
        this.array = array == null ? new int[0] : array;
    }

    public Object getValue() {
        return value;
    }

    public int[] getArray() {
        return array;
    }

    public String toString() {
        return value + java.util.Arrays.toString(array);
    }
}
