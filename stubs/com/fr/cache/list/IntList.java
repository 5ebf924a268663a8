// Stand-in for the maker's cache library: a growable list of int values, and int ranges.
package com.fr.cache.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable int list: values sit in an array that doubles when full. Static helpers build int
 * ranges, reverse a list and parse separated decimals. clone copies the array, and equals,
 * hashCode and toString look only at the first size elements.
 */
public class IntList implements Serializable, Cloneable {

    private int[] data;
    private int size;

    public IntList() {
        this(8);
    }

    public IntList(int capacity) {
        data = new int[Math.max(1, capacity)];
    }

    /** 0, 1, ... n-1. */
    public static int[] range(int n) {
        return range(0, n);
    }

    /** from, from+1, ... to-1. */
    public static int[] range(int from, int to) {
        int n = Math.max(0, to - from);
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = from + i;
        }
        return r;
    }

    /** As range(n) (a new array each time, so callers may change it). */
    public static int[] getRangeFromCache(int n) {
        return range(n);
    }

    /** A new list with the elements in reverse order. */
    public static IntList reverse(IntList list) {
        IntList r = new IntList(list.size);
        for (int i = list.size - 1; i >= 0; i--) {
            r.add(list.data[i]);
        }
        return r;
    }

    /** Parses decimal numbers separated by the separator ("1,3,5"); blanks are skipped. */
    public static IntList toIntListDecimal(String text, char separator) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        for (String part : text.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
            String t = part.trim();
            if (t.length() > 0) {
                list.add(Integer.parseInt(t));
            }
        }
        return list;
    }

    private void ensure(int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    public void add(int value) {
        ensure(size + 1);
        data[size++] = value;
    }

    public void add(int index, int value) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        ensure(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public void addAll(IntList other) {
        ensure(size + other.size);
        System.arraycopy(other.data, 0, data, size, other.size);
        size += other.size;
    }

    public int get(int index) {
        check(index);
        return data[index];
    }

    public void set(int index, int value) {
        check(index);
        data[index] = value;
    }

    /** Removes the element at the index and returns it. */
    public int remove(int index) {
        check(index);
        int old = data[index];
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Drops repeated values, keeping the first of each, in order. */
    public void removeEqual() {
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (seen.add(data[i])) {
                data[n++] = data[i];
            }
        }
        size = n;
    }

    public void clear() {
        size = 0;
    }

    public void sort() {
        Arrays.sort(data, 0, size);
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    private void check(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        IntList cloned = (IntList) super.clone();
        cloned.data = data.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof IntList && Arrays.equals(toArray(), ((IntList) o).toArray());
    }

    public int hashCode() {
        return Arrays.hashCode(toArray());
    }

    public String toString() {
        return Arrays.toString(toArray());
    }
}
