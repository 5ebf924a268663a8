package com.fr.report.cell;

/**
 * Makes the empty cells an element case reads its cells into.
 */
public interface CellElementCaseCreator {

    /**
     * ElementCaseBlockImplement hands this out as its default cell element.
     */
    CellElement createCellElement();
}
