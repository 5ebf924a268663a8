package com.fr.report.core.cell;

/**
 * The number of pages of a report paginated page by page: known from the start where the layout
 * tells it, else growing as pages are reached.
 */
public class PageCounter {

    private int count;

    public PageCounter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Records that the report has at least pageCount pages.
     */
    public void advance(int pageCount) {
        // The count never goes down; a smaller pageCount leaves it unchanged.
        count = Math.max(count, pageCount);
    }

    /**
     * Starts at 0 when the page count is not known yet.
     */
    public PageCounter() {
        this(0);
    }
}
