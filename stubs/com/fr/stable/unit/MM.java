// Stand-in for the maker's stable library (com.fr.stable.unit.MM): written from this project's callers.
package com.fr.stable.unit;

/** A length in millimetres. */
public class MM extends UNIT {

    public MM(float mm) {
        super(Math.round((double) mm * FU_PER_MM));
    }

    public String toString() {
        return toMMValue4Scale2() + "mm";
    }
}
