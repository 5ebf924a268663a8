package com.fr.report.cell;

import com.fr.stable.FormulaProvider;

/**
 * A cell of a fill-in result: it remembers the value it had before the user changed it, and
 * whether its row (or column) was inserted or deleted by the user.
 */
public abstract class AbstractWriteCellElement extends AbstractFormCellElement implements WriteCellElement {

    /**
     * Null when the default constructor is used; the other constructors record the starting value.
     */
    private Object oriValue;
    private Object presentValue;
    /**
     * These three start false and change only through their setters.
     */
    private boolean del = false;
    private boolean colDel = false;
    private boolean newInsert = false;

    protected AbstractWriteCellElement() {
    }

    protected AbstractWriteCellElement(int column, int row, Object value) {
        super(column, row, value);
        // The original starts as the given value, so a cell nobody edited has the two equal.
        this.oriValue = value;
    }

    protected AbstractWriteCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
        this.oriValue = value;
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    /**
     * The current value becomes the original one (after a submit).
     */
    public void resetOriValue() {
        this.oriValue = getValue();
    }

    /**
     * What the cell shows: the presented value when there is one.
     */
    public Object getShowValue() {
        // Null is the only way to say there is no presented value; then the plain value shows.
        return presentValue != null ? presentValue : getValue();
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public boolean isColDel() {
        return colDel;
    }

    public void setColDel(boolean colDel) {
        this.colDel = colDel;
    }

    public boolean isNewInsert() {
        return newInsert;
    }

    public void setNewInsert(boolean newInsert) {
        this.newInsert = newInsert;
    }

    /**
     * The array formula the cell's value is part of; none here.
     */
    public FormulaProvider getArrayFormula() {
        return null;
    }
}
