/*
 * Adds no state or behaviour; the constructors pass straight to AbstractCellElement, so spans
 * below one still become one.
 */
package com.fr.report.cell;

/**
 * The common part of cells of paginated results.
 */
public abstract class AbstractPageCellElement extends AbstractCellElement {

    protected AbstractPageCellElement() {
    }

    protected AbstractPageCellElement(int column, int row, Object value) {
        super(column, row, value);
    }

    protected AbstractPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
