// Stand-in for the maker's stable library (com.fr.stable.ExportConstants): written from this project's callers.
package com.fr.stable;

/** Limits of the .xls format. */
public interface ExportConstants {

    int MAX_ROWS = 65536;
    int MAX_COLS = 256;
}
