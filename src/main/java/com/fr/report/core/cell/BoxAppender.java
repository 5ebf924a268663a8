package com.fr.report.core.cell;

import com.fr.stable.ColumnRow;

/**
 * Where the boxes appended to a range of a fill-in report go: the cells of the appended range
 * and the number of boxes before it.
 */
public abstract class BoxAppender {

    /**
     * The box index the range starts at, which is also the number of boxes before it.
     */
    public int getInsertCount(CellBounds target, CellBounds content) {
        return computeBoxIndexes(target, content);
    }

    public ColumnRow[] getInsertColumnRows(CellBounds target, CellBounds content, CellBounds range, CellBounds page) {
        return computeColumnRows(target, content, range, page);
    }

    /**
     * The cells of the range, each in the content's coordinates.
     */
    public abstract ColumnRow[] computeColumnRows(CellBounds target, CellBounds content, CellBounds range, CellBounds page);

    /**
     * The index of the box the range starts at.
     */
    public abstract int computeBoxIndexes(CellBounds target, CellBounds content);
}
