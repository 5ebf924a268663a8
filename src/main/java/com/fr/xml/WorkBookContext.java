package com.fr.xml;

import com.fr.base.frpx.document.DocumentContext;
import com.fr.main.impl.WorkBookX;

import java.util.HashMap;
import java.util.Map;

/**
 * The document context of a .cptx workbook being read or written. Parts that use an embedded
 * resource while they are saved count it with addReference; after saving, cleanResource lets the
 * workbook drop the resources that were not counted. When nothing was counted at all, no part
 * took part in the counting and every resource is kept.
 */
public class WorkBookContext implements DocumentContext {

    private final WorkBookX book;
    private final Map<String, Integer> refCounting = new HashMap<String, Integer>();

    public WorkBookContext(WorkBookX book) {
        this.book = book;
    }

    public WorkBookX getBook() {
        return book;
    }

    /**
     * Counts one more use of the resource part with that name.
     */
    public void addReference(String partName) {
        Integer count = refCounting.get(partName);
        // Counts start at 1; adding the same name three times leaves 3.
        refCounting.put(partName, count == null ? 1 : count + 1);
    }

    @Override
    public void cleanResource() {
        // An empty count means no part counted anything, so no resource is dropped. Without a book
        // nothing is done.
        if (book != null && !refCounting.isEmpty()) {
            book.gcData(refCounting);
        }
    }
}
