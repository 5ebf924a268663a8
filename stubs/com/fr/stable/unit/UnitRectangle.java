// Stand-in for the maker's stable library (com.fr.stable.unit.UnitRectangle): written from this project's callers.
package com.fr.stable.unit;

import java.awt.Rectangle;

/** A rectangle measured in units. */
public class UnitRectangle implements java.io.Serializable, Cloneable {

    public UNIT x = UNIT.ZERO;
    public UNIT y = UNIT.ZERO;
    public UNIT width = UNIT.ZERO;
    public UNIT height = UNIT.ZERO;

    public UnitRectangle() {
    }

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public UnitRectangle(UnitRectangle r) {
        this(r.x, r.y, r.width, r.height);
    }

    /** From a pixel rectangle at the resolution. */
    public UnitRectangle(Rectangle r, int resolution) {
        this(FU.valueOfPix(r.x, resolution), FU.valueOfPix(r.y, resolution),
                FU.valueOfPix(r.width, resolution), FU.valueOfPix(r.height, resolution));
    }

    public boolean equals(Object o) {
        if (!(o instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) o;
        return x.equals(r.x) && y.equals(r.y) && width.equals(r.width) && height.equals(r.height);
    }

    public int hashCode() {
        return (int) (x.toFU() * 31 + y.toFU() * 17 + width.toFU() * 7 + height.toFU());
    }

    public Object clone() {
        return new UnitRectangle(this);
    }

    public String toString() {
        return "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
