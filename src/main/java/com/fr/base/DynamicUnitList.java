/*
 * Keeps lengths in a list where null stands for the default. get resolves nulls and out-of-range
 * indexes to the default and converts other units to FU. The range sums, equality and hash all
 * read through get, so they work in FU. insert and remove shift the later entries by one.
 */
package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Column widths or row heights: a growing list of lengths where an index past the end, or an
 * unset entry, reads as the default length.
 */
public class DynamicUnitList implements Serializable, Cloneable {

    private UNIT defaultValue;
    private List<UNIT> values = new ArrayList<UNIT>();

    public DynamicUnitList(UNIT defaultValue) {
        this.defaultValue = defaultValue;
    }

    public DynamicUnitList(UNIT defaultValue, int size) {
        this(defaultValue);
        for (int i = 0; i < size; i++) {
            // Pre-fills with nulls, so every entry starts at the default.
            values.add(null);
        }
    }

    public UNIT getDefaultUnit() {
        return defaultValue;
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * The length at the index, in FU.
     */
    public FU get(int index) {
        UNIT u = index < 0 || index >= values.size() ? null : values.get(index);
        if (u == null) {
            u = defaultValue;
        }
        // FU values are returned as they are, and a new FU is built only for other units.
        if (u == null || u instanceof FU) {
            return (FU) u;
        }
        return FU.getInstance(u.toFU());
    }

    public void set(int index, UNIT value) {
        if (index < 0) {
            return;
        }
        // Pads with nulls, so set(5, u) on a list of size 2 leaves indexes 2 to 4 at the default.
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
    }

    public void setToFU(int index, long fu) {
        set(index, FU.getInstance(fu));
    }

    /**
     * Inserts a default-length entry at the index (nothing past the end).
     */
    public void insert(int index) {
        if (index >= 0 && index <= values.size()) {
            values.add(index, null);
        }
    }

    public void remove(int index) {
        if (index >= 0 && index < values.size()) {
            values.remove(index);
        }
    }

    public void clear() {
        values.clear();
    }

    /**
     * The total length of the entries in [from, to).
     */
    public FU getRangeValue(int from, int to) {
        long sum = 0;
        // Bounds are not checked. Indexes past the list add the default length, and to <= from
        // gives 0. With entries 10 FU and unset, and a default of 5 FU, getRangeValue(0, 3) is 10
        // + 5 + 5 = 20 FU.
        for (int i = from; i < to; i++) {
            UNIT u = get(i);
            sum += u == null ? 0 : u.toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * The total length of the first count entries.
     */
    public FU getRangeValueFromZero(int count) {
        return getRangeValue(0, count);
    }

    public DynamicPixList toDynamicPixList() {
        return new DynamicPixList(this);
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList c = (DynamicUnitList) super.clone();
        // Copies the list so that changes to the clone's entries do not reach the original; the
        // unit objects are shared.
        c.values = new ArrayList<UNIT>(values);
        return c;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DynamicUnitList)) {
            return false;
        }
        DynamicUnitList l = (DynamicUnitList) o;
        int n = Math.max(size(), l.size());
        // Defaults are compared by their string forms. Then each index up to the longer size is
        // compared through get, so a trailing entry equal to the default does not make the lists
        // differ.
        if (!String.valueOf(defaultValue).equals(String.valueOf(l.defaultValue))) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (get(i).toFU() != l.get(i).toFU()) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        long h = 0;
        for (int i = 0; i < size(); i++) {
            h = h * 31 + get(i).toFU();
        }
        return (int) (h ^ (h >>> 32));
    }
}
