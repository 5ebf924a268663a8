/*
 * Stores ints in an array that grows by doubling, and size counts the slots in use. Reads outside
 * [0, size) and writes to negative indexes fall back to the default. Equality, hash and text look
 * only at the first size slots.
 */
package com.fr.base;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growing list of ints; an index past the end reads as the default value.
 */
public class DynamicNumberList implements Serializable, Cloneable {

    private int defaultValue;
    private int[] values;
    private int size;

    public DynamicNumberList(int size) {
        this(0, size);
    }

    public DynamicNumberList(int defaultValue, int size) {
        this.defaultValue = defaultValue;
        // Capacity is at least 4 even for a size of 0 or less, and every slot starts at the
        // default.
        this.values = new int[Math.max(size, 4)];
        Arrays.fill(values, defaultValue);
        this.size = Math.max(size, 0);
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        return index >= 0 && index < size ? values[index] : defaultValue;
    }

    public void set(int index, int value) {
        if (index < 0) {
            return;
        }
        ensure(index + 1);
        values[index] = value;
        // Writing past the end extends size. For example, set(9, 1) on a list of size 3 gives size
        // 10, with indexes 3 to 8 left at the default.
        size = Math.max(size, index + 1);
    }

    private void ensure(int capacity) {
        if (capacity > values.length) {
            int old = values.length;
            // Grows to at least double. From capacity 4, a request for 10 gives 10 and a request
            // for 5 gives 8, and the new slots are filled with the default.
            values = Arrays.copyOf(values, Math.max(capacity, old * 2));
            Arrays.fill(values, old, values.length, defaultValue);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicNumberList c = (DynamicNumberList) super.clone();
        // Copies the array so that writes to the clone do not reach the original.
        c.values = values.clone();
        return c;
    }

    public boolean equals(Object o) {
        return o instanceof DynamicNumberList && ((DynamicNumberList) o).defaultValue == defaultValue
                && Arrays.equals(Arrays.copyOf(values, size), Arrays.copyOf(((DynamicNumberList) o).values, ((DynamicNumberList) o).size));
    }

    public int hashCode() {
        return Arrays.hashCode(Arrays.copyOf(values, size));
    }

    public String toString() {
        return Arrays.toString(Arrays.copyOf(values, size));
    }
}
