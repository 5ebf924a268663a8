/*
 * Keeps the runs of a rich text in insertion order. getContent and toString join the runs' texts,
 * and equality and hashing follow the list, so two texts are equal only with equal runs in the
 * same order.
 */
package com.fr.report.cell.cellattr.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A text value made of runs in different fonts, as read from HTML.
 */
public class RichText implements Cloneable {

    /**
     * Never holds null, because addContent drops null runs.
     */
    private List<RichChar> chars = new ArrayList<RichChar>();

    public RichText() {
    }

    public RichText(RichChar richChar) {
        addContent(richChar);
    }

    public void addContent(RichChar richChar) {
        // A null run is ignored rather than stored, so the count and the indexes only cover real
        // runs.
        if (richChar != null) {
            chars.add(richChar);
        }
    }

    public int getRichCharCount() {
        return chars.size();
    }

    public RichChar getRichChar(int index) {
        return chars.get(index);
    }

    public Iterator charIterator() {
        // The view is read-only, so remove through this iterator throws
        // UnsupportedOperationException instead of changing the runs.
        return Collections.unmodifiableList(chars).iterator();
    }

    /**
     * The text of all runs joined.
     */
    public String getContent() {
        StringBuilder sb = new StringBuilder();
        for (RichChar c : chars) {
            sb.append(c.getText());
        }
        return sb.toString();
    }

    public String toString() {
        return getContent();
    }

    public boolean equals(Object o) {
        return o instanceof RichText && chars.equals(((RichText) o).chars);
    }

    public int hashCode() {
        return chars.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        RichText c = (RichText) super.clone();
        // A new list means adding runs to the clone leaves this text unchanged. The RichChar
        // objects themselves are shared.
        c.chars = new ArrayList<RichChar>(chars);
        return c;
    }
}
