// Stand-in for the maker's stable library (com.fr.stable.unit.OLDPIX): written from this project's callers.
package com.fr.stable.unit;

/** A length in the old pixels (1/72 inch), the unit of old templates. */
public class OLDPIX extends UNIT {

    public OLDPIX(float pix) {
        super(Math.round((double) pix * FU_PER_PT));
    }

    public String toString() {
        return (fu / (double) FU_PER_PT) + "px";
    }
}
