// Stand-in for the maker's stable library (com.fr.stable.ColumnRowModifier): written from this project's callers.
package com.fr.stable;

import com.fr.general.data.MOD_COLUMN_ROW;

/** A value that holds cell addresses and shifts them in place when rows or columns are inserted or removed. */
public interface ColumnRowModifier {

    void modColumnRow(MOD_COLUMN_ROW mod);
}
