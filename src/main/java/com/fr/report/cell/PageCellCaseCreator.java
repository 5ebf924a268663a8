/*
 * Shared stateless singleton whose createCellElement returns a new DefaultPageCellElement on each
 * call, so no two callers share a cell.
 */
package com.fr.report.cell;

/**
 * Paginated results hold page cells.
 */
public class PageCellCaseCreator implements CellElementCaseCreator {

    private static final PageCellCaseCreator INSTANCE = new PageCellCaseCreator();

    public static CellElementCaseCreator getInstance() {
        return INSTANCE;
    }

    public CellElement createCellElement() {
        return new DefaultPageCellElement();
    }
}
