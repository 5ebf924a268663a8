// Stand-in for the maker's stable library (com.fr.stable.unit.FU): written from this project's callers.
package com.fr.stable.unit;

/** A length in FU (see UNIT). */
public class FU extends UNIT {

    /** The default height of a text line. */
    public static final FU DEFAULT_HEIGHT_FU = new FU(19 * UNIT.FU_PER_INCH / 96);

    private FU(long fu) {
        super(fu);
    }

    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    /** The length of so many pixels at the resolution (dots per inch). */
    public static FU valueOfPix(int pix, int resolution) {
        return new FU(Math.round((double) pix * FU_PER_INCH / resolution));
    }

    public String toString() {
        return fu + "FU";
    }
}
