package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * Removes the column at the index (the columns after it move left).
 */
public class RemoveColumnMOD extends InsertDeleteRowOrColumnAction {

    public RemoveColumnMOD(int index, DynamicUnitList sizeList) {
        super(index, sizeList);
    }

    protected boolean isRow() {
        return false;
    }

    /**
     * Negative step: the width is removed; references to the removed column stay unchanged.
     */
    protected int step() {
        return -1;
    }
}
