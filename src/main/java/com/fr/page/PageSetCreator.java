package com.fr.page;

/**
 * Makes the page set an export writes, when the exporter asks for it.
 */
public interface PageSetCreator {

    /**
     * Nothing is cut until the exporter calls this.
     */
    PageSetProvider createPageSet();
}
