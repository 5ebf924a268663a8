// Stand-in for the maker's stable library (com.fr.stable.Constants): written from this project's callers.
package com.fr.stable;

/** Markers of the original value of a write cell. */
public interface Constants {

    /** The cell had no original value. */
    Object INIT_NULL = new Object() {
        public String toString() {
            return "INIT_NULL";
        }
    };

    /** The cell's original value has been set (to whatever it was, null included). */
    Object INIT_NOT_NULL = new Object() {
        public String toString() {
            return "INIT_NOT_NULL";
        }
    };
}
