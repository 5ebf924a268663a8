/*
 * Concrete fill-in result cell whose constructors only pass column, row, optional spans and value
 * to AbstractWriteCellElement; the two-argument form passes a null value.
 */
package com.fr.report.cell;

/**
 * A cell of a fill-in result.
 */
public class DefaultWriteCellElement extends AbstractWriteCellElement {

    public DefaultWriteCellElement() {
    }

    public DefaultWriteCellElement(int column, int row) {
        super(column, row, null);
    }

    public DefaultWriteCellElement(int column, int row, Object value) {
        super(column, row, value);
    }

    public DefaultWriteCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
