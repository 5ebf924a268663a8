package com.fr.report.core.cell;

/**
 * Makes the boxes and the result cells of an execution. The kind of execution (page, fill-in ...)
 * decides which classes they are.
 */
public abstract class BaseElementFactory {

    /**
     * A box with its left and up parents.
     */
    protected abstract CellBoxElement newBE(CellBehavior left, CellBehavior up);

    /**
     * A result cell of the value in the box.
     */
    protected abstract ResultCellElement2 newBoxCE(Object value, CellBoxElement parent);

    /**
     * A result cell of the value that came from the given data rows.
     */
    protected abstract RowsExtendable newBoxCEExtend(int[] rows, Object value, CellBoxElement parent);

    /**
     * The public create methods only pass through to the abstract new methods the subclass
     * supplies.
     */
    public CellBoxElement createBE(CellBehavior left, CellBehavior up) {
        return newBE(left, up);
    }

    public ResultCellElement2 createBoxCE(Object value, CellBoxElement parent) {
        return newBoxCE(value, parent);
    }

    /**
     * Whatever newBoxCEExtend returns must also be a ResultCellElement2, or this cast throws
     * ClassCastException.
     */
    public ResultCellElement2 createBoxCEExtend(int[] rows, Object value, CellBoxElement parent) {
        return (ResultCellElement2) newBoxCEExtend(rows, value, parent);
    }
}
