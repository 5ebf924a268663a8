// Stand-in for the maker's group of rows: a value and the rows that have it.
package com.fr.data.impl;

import com.fr.cache.list.IntList;

public class Group {

    private final Object value;
    private final IntList array = new IntList();

    public Group(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public IntList getArray() {
        return array;
    }

    public void addRow(int row) {
        array.add(row);
    }
}
