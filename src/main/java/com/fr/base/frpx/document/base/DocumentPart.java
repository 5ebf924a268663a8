package com.fr.base.frpx.document.base;

import com.fr.base.frpx.pack.AbstractPackagePart;

/**
 * A part of a workbook as the workbook sees it: it reads itself from its package part (load, and
 * loadDelay once all parts are loaded) and writes itself back (save). Parts are saved in their
 * natural order.
 */
public interface DocumentPart extends Comparable<DocumentPart> {

    AbstractPackagePart getPackagePart();

    void load() throws Exception;

    /**
     * Called after every part has had load(), for reading that needs the other parts.
     */
    void loadDelay() throws Exception;

    void save() throws java.io.IOException;

    /**
     * Where the part comes in the saving order (lower first).
     */
    int getOrder();
}
