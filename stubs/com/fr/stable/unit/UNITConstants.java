// Stand-in for the maker's stable library (com.fr.stable.unit.UNITConstants): written from this project's callers.
package com.fr.stable.unit;

/** Default sizes. */
public interface UNITConstants {

    /** 19 pixels at 96 dpi. */
    UNIT DEFAULT_ROW_HEIGHT = FU.getInstance(19 * UNIT.FU_PER_INCH / 96);
    /** 72 pixels at 96 dpi. */
    UNIT DEFAULT_COL_WIDTH = FU.getInstance(72 * UNIT.FU_PER_INCH / 96);
}
