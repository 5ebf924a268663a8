package com.fr.page;

import java.awt.print.Printable;

/**
 * The pages a result report is cut into, made page by page when the size is not known ahead.
 */
public interface PageSetProvider {

    /**
     * A page set with no pages.
     */
    PageSetProvider EMPTY_PAGE = new PageSetProvider() {
        // Every index throws here, since the set has no pages.
        public ReportPageProvider getPage(int index) {
            throw new IndexOutOfBoundsException("no page " + index);
        }

        public int size() {
            return 0;
        }

        public boolean isSizePredictable() {
            return true;
        }

        public boolean isPageCached() {
            return true;
        }

        public PageSetProvider traverse4Export() {
            return this;
        }

        public Printable getPrintable(int pageIndex) {
            throw new IndexOutOfBoundsException("no page " + pageIndex);
        }

        // Nothing is held, so there is nothing to forget.
        public void release() {
        }
    };

    ReportPageProvider getPage(int index);

    int size();

    /**
     * This is false where pages are made one by one and the count is not known ahead.
     */
    boolean isSizePredictable();

    boolean isPageCached();

    /**
     * The page set to walk through when exporting every page.
     */
    PageSetProvider traverse4Export();

    Printable getPrintable(int pageIndex);

    void release();
}
