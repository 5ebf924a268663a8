package com.fr.page;

/**
 * Cuts a result report into pages for a paper.
 */
public interface PageGeneratorProvider {

    /**
     * The pages, in page order.
     */
    Object getReportPages();
}
