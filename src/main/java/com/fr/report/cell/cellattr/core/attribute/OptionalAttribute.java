/*
 * Stores a cell's optional attribute values in an array indexed by each key's idx. The array grows
 * on put, and a slot beyond its end reads as absent. Each lightClone4 method builds a new set
 * holding only the keys listed for one kind of report, moving the value under the i-th FROM key to
 * the i-th TO key. equals and hashCode ignore trailing empty slots, so sets that differ only in
 * array length compare equal.
 */
package com.fr.report.cell.cellattr.core.attribute;

/**
 * The optional attributes of a cell, each in the slot of its key. Cells of one kind of report
 * keep only the attributes that kind uses; the FROM and TO arrays name them, in the same order.
 */
public class OptionalAttribute implements Cloneable {

    /**
     * Page and analysis sets keep HYPERLINK and CELL_GUI_ATTR under the same keys.
     */
    protected static final CellElementAttribute[] PAGE_FROM = {CellElementAttribute.HYPERLINK, CellElementAttribute.CELL_GUI_ATTR};
    protected static final CellElementAttribute[] PAGE_TO = PAGE_FROM;
    protected static final CellElementAttribute[] ANALY_FROM = PAGE_FROM;
    protected static final CellElementAttribute[] ANALY_TO = PAGE_FROM;
    /**
     * Form and write sets also keep WIDGET, whose slot is 2.
     */
    protected static final CellElementAttribute[] FORM_FROM = {CellElementAttribute.HYPERLINK, CellElementAttribute.CELL_GUI_ATTR, WriteCellElementAttribute.WIDGET};
    protected static final CellElementAttribute[] FORM_TO = FORM_FROM;
    protected static final CellElementAttribute[] WRITE_FROM = FORM_FROM;
    protected static final CellElementAttribute[] WRITE_TO = FORM_FROM;

    /**
     * Slot i belongs to the key whose idx is i; a null slot means that attribute is absent.
     */
    protected Object[] valArray;

    public OptionalAttribute() {
        this(0);
    }

    public OptionalAttribute(int capacity) {
        valArray = new Object[capacity];
    }

    public Object get(CellElementAttribute attr) {
        // A null key, or an index past the array, reads as absent instead of throwing.
        return attr == null || attr.idx >= valArray.length ? null : valArray[attr.idx];
    }

    public OptionalAttribute put(CellElementAttribute attr, Object value) {
        // Grows to exactly idx + 1 slots. For example, putting WIDGET (idx 2) into an empty set
        // makes a 3-slot array with slots 0 and 1 null. Unlike get and remove, a null key throws
        // NullPointerException here.
        if (attr.idx >= valArray.length) {
            Object[] grown = new Object[attr.idx + 1];
            System.arraycopy(valArray, 0, grown, 0, valArray.length);
            valArray = grown;
        }
        valArray[attr.idx] = value;
        return this;
    }

    public OptionalAttribute remove(CellElementAttribute attr) {
        if (attr != null && attr.idx < valArray.length) {
            // Clears the slot but never shrinks the array; trim makes the leftover length
            // irrelevant to equals.
            valArray[attr.idx] = null;
        }
        return this;
    }

    public boolean isEmpty() {
        for (Object o : valArray) {
            if (o != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives dest a copy of the slots (the values themselves are shared).
     */
    public void copyValArrayTo(OptionalAttribute dest) {
        // Any slots dest had before are replaced, not merged.
        dest.valArray = valArray.clone();
    }

    public OptionalAttribute lightClone4Page() {
        return lightClone(PAGE_FROM, PAGE_TO);
    }

    public OptionalAttribute lightClone4Form() {
        return lightClone(FORM_FROM, FORM_TO);
    }

    public OptionalAttribute lightClone4Analy() {
        return lightClone(ANALY_FROM, ANALY_TO);
    }

    public OptionalAttribute lightClone4Write() {
        return lightClone(WRITE_FROM, WRITE_TO);
    }

    /**
     * A new attribute set with the value under froms[i] put under tos[i].
     */
    protected OptionalAttribute lightClone(CellElementAttribute[] froms, CellElementAttribute[] tos) {
        // The new set starts empty and grows only through put for keys that hold a value.
        OptionalAttribute dest = new OptionalAttribute();
        for (int i = 0; i < froms.length; i++) {
            Object value = get(froms[i]);
            // Null values are skipped, so the new array is only as long as the highest TO key that
            // has a value.
            if (value != null) {
                dest.put(tos[i], value);
            }
        }
        return dest;
    }

    public boolean equals(Object o) {
        return o instanceof OptionalAttribute && java.util.Arrays.equals(trim(valArray), trim(((OptionalAttribute) o).valArray));
    }

    private static Object[] trim(Object[] array) {
        int n = array.length;
        // Drops trailing nulls, so a 3-slot array with only slot 0 set compares like a 1-slot one.
        while (n > 0 && array[n - 1] == null) {
            n--;
        }
        return java.util.Arrays.copyOf(array, n);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(trim(valArray));
    }

    public Object clone() throws CloneNotSupportedException {
        OptionalAttribute c = (OptionalAttribute) super.clone();
        // Copies the array so put and remove on the clone leave this set alone; the values are
        // still shared.
        c.valArray = valArray.clone();
        return c;
    }
}
