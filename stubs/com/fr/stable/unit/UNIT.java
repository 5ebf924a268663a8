// Stand-in for the maker's stable library (com.fr.stable.unit.UNIT): written from this project's callers.
package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A length. Every unit keeps its length in FU, the finest unit: one inch is 1,828,800 FU, so a point
 * is 25,400 FU and a millimetre 72,000 FU. Arithmetic gives FU.
 */
public abstract class UNIT implements Serializable, Cloneable, Comparable<UNIT> {

    public static final long FU_PER_INCH = 1828800L;
    public static final long FU_PER_PT = FU_PER_INCH / 72;
    public static final long FU_PER_MM = 72000L;

    public static final FU ZERO = FU.getInstance(0);

    protected final long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    public long toFU() {
        return fu;
    }

    /** Pixels at the resolution (dots per inch), rounded. */
    public int toPixI(int resolution) {
        return (int) Math.round(toPixD(resolution));
    }

    public float toPixF(int resolution) {
        return (float) toPixD(resolution);
    }

    public double toPixD(int resolution) {
        return (double) fu * resolution / FU_PER_INCH;
    }

    public float toINCHValue4Scale3() {
        return (float) (Math.round((double) fu / FU_PER_INCH * 1000) / 1000.0);
    }

    public float toMMValue4Scale2() {
        return (float) (Math.round((double) fu / FU_PER_MM * 100) / 100.0);
    }

    public float toPTValue4Scale2() {
        return (float) (Math.round((double) fu / FU_PER_PT * 100) / 100.0);
    }

    public FU add(UNIT u) {
        return FU.getInstance(fu + (u == null ? 0 : u.fu));
    }

    public FU subtract(UNIT u) {
        return FU.getInstance(fu - (u == null ? 0 : u.fu));
    }

    public FU multiply(double d) {
        return FU.getInstance(Math.round(fu * d));
    }

    public FU divide(double d) {
        return FU.getInstance(Math.round(fu / d));
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean not_equal_zero() {
        return fu != 0;
    }

    public boolean less_than_zero() {
        return fu < 0;
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    public int compareTo(UNIT o) {
        return Long.compare(fu, o == null ? 0 : o.fu);
    }

    public boolean equals(Object o) {
        return o instanceof UNIT && ((UNIT) o).fu == fu;
    }

    public int hashCode() {
        return Long.hashCode(fu);
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
