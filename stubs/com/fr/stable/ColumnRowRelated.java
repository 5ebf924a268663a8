// Stand-in for the maker's stable library (com.fr.stable.ColumnRowRelated): a value that refers to cells.
package com.fr.stable;

public interface ColumnRowRelated {

    ColumnRow[] getRelatedColumnRows();
}
