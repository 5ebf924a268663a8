/*
 * Stores the top, left, bottom and right page margins as length units and compares margins by
 * value across all four sides.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The four page margins.
 */
public class Margin implements Serializable, Cloneable {

    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    /**
     * The default margins: 0.27 inch at top and bottom, 0.75 inch at the sides.
     */
    public Margin() {
        // The arguments follow the constructor's order: top, left, bottom, right.
        this(new INCH(0.27f), new INCH(0.75f), new INCH(0.27f), new INCH(0.75f));
    }

    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right;
    }

    /**
     * The clone is shallow and shares the four UNIT objects with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof Margin)) {
            return false;
        }
        Margin m = (Margin) o;
        // Each side is compared only with the same side of the other margin, so swapping top and
        // bottom gives an unequal margin.
        return ComparatorUtils.equals(top, m.top) && ComparatorUtils.equals(left, m.left)
                && ComparatorUtils.equals(bottom, m.bottom) && ComparatorUtils.equals(right, m.right);
    }

    public int hashCode() {
        // Hashes each side's text form, so a null side hashes as the string "null". Multiplication
        // binds tighter than ^, so the left, bottom and right hashes are weighted by 3, 7 and 11
        // before the XOR; without the weights, equal values on two sides would cancel out.
        return String.valueOf(top).hashCode() ^ String.valueOf(left).hashCode() * 3
                ^ String.valueOf(bottom).hashCode() * 7 ^ String.valueOf(right).hashCode() * 11;
    }

    public String toString() {
        return "Margin[top=" + top + ",left=" + left + ",bottom=" + bottom + ",right=" + right + "]";
    }
}
