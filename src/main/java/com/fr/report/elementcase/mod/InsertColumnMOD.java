package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * Inserts a column at the index (the columns from there move right).
 */
public class InsertColumnMOD extends InsertDeleteRowOrColumnAction {

    public InsertColumnMOD(int index, DynamicUnitList sizeList) {
        super(index, sizeList);
    }

    protected boolean isRow() {
        return false;
    }

    /**
     * Positive step: a column width is inserted and the columns at the index move right.
     */
    protected int step() {
        return 1;
    }
}
