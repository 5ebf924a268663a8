package com.fr.page;

import com.fr.cache.list.IntList;

/**
 * The page sets of several reports one after the other, seen as one run of pages.
 */
public interface PageSetChainProvider {

    /**
     * The pages of all reports together.
     */
    int size();

    boolean isSizePredictable();

    /**
     * The index counts across all reports of the chain.
     */
    ReportPageProvider getPage(int index);

    /**
     * The page set of the report at the index in the chain.
     */
    PageSetProvider getReportPageSet(int reportIndex);

    /**
     * The number of pages of each report, in order.
     */
    IntList getChainPageInfo();

    PageSetProvider traverse4Export();

    void release();

    boolean isReleased();
}
