// Stand-in for the maker's calculation library: a result cell produced by expanding a template cell.
package com.fr.calculate.cell;

public interface BoxCEProvider {

    Object getValue();

    int getColumn();

    int getRow();

    int getColumnSpan();

    int getRowSpan();

    /** Whether the cell was produced by expansion. */
    boolean isExtend();

    /** The data rows the cell's value came from. */
    int[] getRows();

    /** The box element the cell came from. */
    BEProvider getBeFrom();

    /** The left parent position element. */
    Object getLeftPE();

    /** The upper parent position element. */
    Object getUpPE();
}
