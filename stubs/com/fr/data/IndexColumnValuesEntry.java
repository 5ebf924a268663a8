// Stand-in for the maker's indexed submit row: a row and its position in the submitted list.
package com.fr.data;

public class IndexColumnValuesEntry {

    private final int index;
    private final ColumnValuesEntry entry;

    public IndexColumnValuesEntry(int index, ColumnValuesEntry entry) {
        this.index = index;
        this.entry = entry;
    }

    public int getIndex() {
        return index;
    }

    public ColumnValuesEntry getEntry() {
        return entry;
    }
}
