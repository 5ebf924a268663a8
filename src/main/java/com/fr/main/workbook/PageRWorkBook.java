package com.fr.main.workbook;

import java.util.Map;

/**
 * The result book of paginated preview.
 */
public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook {

    /**
     * A book made this way has a null parameter map.
     */
    public PageRWorkBook() {
    }

    public PageRWorkBook(Map parameterMap) {
        super(parameterMap);
    }
}
