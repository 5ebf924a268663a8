package com.fr.report.core.cell;

import com.fr.stable.ColumnRow;

/**
 * A range of cells reached from a box, forward (right) or backward, of a number of columns.
 */
public abstract class RangeBaseElement {

    protected final boolean forward;
    protected final int size;

    protected RangeBaseElement(boolean forward, int size) {
        this.forward = forward;
        this.size = size;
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
