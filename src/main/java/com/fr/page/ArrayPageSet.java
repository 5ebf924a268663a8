package com.fr.page;

import java.awt.print.Printable;

/**
 * A page set over pages already made (pages picked for printing, the pages of a poly report).
 */
public class ArrayPageSet implements PageSetProvider {

    private ReportPageProvider[] pages;
    private final boolean pageCached;

    /**
     * @param pageCached whether the set keeps its pages when released
     */
    public ArrayPageSet(ReportPageProvider[] pages, boolean pageCached) {
        // A null array gives an empty set.
        this.pages = pages == null ? new ReportPageProvider[0] : pages;
        this.pageCached = pageCached;
    }

    public int size() {
        return pages.length;
    }

    /**
     * The size is the array's length, known from the start.
     */
    public boolean isSizePredictable() {
        return true;
    }

    public boolean isPageCached() {
        return pageCached;
    }

    /**
     * The page at the index (from 0), null past the last page.
     */
    public ReportPageProvider getPage(int index) {
        // Gives null out of range instead of throwing.
        return index >= 0 && index < pages.length ? pages[index] : null;
    }

    public PageSetProvider traverse4Export() {
        return this;
    }

    public Printable getPrintable(int pageIndex) {
        return ReportPage.printable(getPage(pageIndex));
    }

    public void release() {
        // Once released, an uncached set is empty and its size becomes 0.
        if (!pageCached) {
            pages = new ReportPageProvider[0];
        }
    }
}
