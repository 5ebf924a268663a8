/*
 * Concrete cell for paginated results with no state beyond AbstractCellElement; the constructors
 * only forward, and as a ResultCellElement it fits the CellHelper overloads.
 */
package com.fr.report.cell;

/**
 * A cell of a paginated result.
 */
public class DefaultPageCellElement extends AbstractPageCellElement implements ResultCellElement {

    public DefaultPageCellElement() {
    }

    public DefaultPageCellElement(int column, int row, Object value) {
        super(column, row, value);
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
