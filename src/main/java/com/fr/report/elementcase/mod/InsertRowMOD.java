package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * Inserts a row at the index (the rows from there move down).
 */
public class InsertRowMOD extends InsertDeleteRowOrColumnAction {

    public InsertRowMOD(int index, DynamicUnitList sizeList) {
        super(index, sizeList);
    }

    protected boolean isRow() {
        return true;
    }

    /**
     * Positive step: a row height is inserted and the rows at the index move down.
     */
    protected int step() {
        return 1;
    }
}
