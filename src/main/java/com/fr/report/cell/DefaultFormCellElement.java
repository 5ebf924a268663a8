package com.fr.report.cell;

/**
 * A cell of a form (parameter panel or form element case) result.
 */
public class DefaultFormCellElement extends AbstractFormCellElement {

    /**
     * Spans passed to the constructors are stored as at least 1.
     */
    public DefaultFormCellElement() {
    }

    public DefaultFormCellElement(int column, int row, Object value) {
        super(column, row, value);
    }

    public DefaultFormCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
