// Stand-in for the maker's calculation library: the box element a result cell was expanded from.
package com.fr.calculate.cell;

public interface BEProvider {

    /** The template cell the box element stands for. */
    CellProvider get_ce_from();
}
