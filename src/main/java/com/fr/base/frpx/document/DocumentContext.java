package com.fr.base.frpx.document;

/**
 * What the parts of a workbook being read or written share (the workbook, its resources).
 */
public interface DocumentContext {

    /**
     * Drops the resources nothing refers to any more, after writing.
     */
    void cleanResource();
}
