// Stand-in for the maker's stable library (com.fr.stable.unit.PT): written from this project's callers.
package com.fr.stable.unit;

/** A length in points (1/72 inch). */
public class PT extends UNIT {

    public PT(float pt) {
        super(Math.round((double) pt * FU_PER_PT));
    }

    private PT(long fu, boolean isFU) {
        super(fu);
    }

    public static PT valueOf(float pt) {
        return new PT(pt);
    }

    public static PT valueOfFU(long fu) {
        return new PT(fu, true);
    }

    /** Points to pixels at the resolution. */
    public static double pt2pix(double pt, int resolution) {
        return pt * resolution / 72.0;
    }

    public String toString() {
        return toPTValue4Scale2() + "pt";
    }
}
