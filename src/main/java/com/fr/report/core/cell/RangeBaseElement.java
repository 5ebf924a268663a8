package com.fr.report.core.cell;

/**
 * A range of cells reached from a box, forward or backward, of a number of columns or rows.
 */
public abstract class RangeBaseElement extends BoxAppender {

    protected final boolean forward;
    /**
     * A count of rows or columns. RowAppender sizes an array by it, so it must not be negative.
     */
    protected final int size;

    protected RangeBaseElement(boolean forward, int size) {
        this.forward = forward;
        this.size = size;
    }
}
