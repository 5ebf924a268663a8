// Stand-in for the maker's paged query data model: reads a query a page of rows at a time.
package com.fr.data.impl;

import com.fr.stable.script.CalculatorKey;

public abstract class AbstractQueryDataModel extends AbstractDBDataModel {

    /**
     * Calculator attribute: how many rows a page holds.
     */
    public static final CalculatorKey DATA_PAGE_SIZE_KEY = CalculatorKey.createKey("$DATA_PAGE_SIZE");

    private final int pageSize;

    protected AbstractQueryDataModel(Connection database, String sql, int pageSize) {
        super(database, sql);
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    protected int getFetchSize() {
        return Math.max(pageSize, 0);
    }
}
