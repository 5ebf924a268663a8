package com.fr.report.core.cell;

/**
 * The plain result cell of a paginated execution: a value expanded from a box.
 */
public class ResultCellElement3 extends DefaultResultCellElement implements ResultCellElement2 {

    /**
     * Adds nothing to DefaultResultCellElement beyond being a ResultCellElement2.
     */
    public ResultCellElement3(Object value, CellBoxElement parent) {
        super(value, parent);
    }
}
