// Stand-in for the maker's stable library (com.fr.stable.unit.INCH): written from this project's callers.
package com.fr.stable.unit;

/** A length in inches. */
public class INCH extends UNIT {

    public INCH(float inch) {
        super(Math.round((double) inch * FU_PER_INCH));
    }

    public String toString() {
        return toINCHValue4Scale3() + "in";
    }
}
