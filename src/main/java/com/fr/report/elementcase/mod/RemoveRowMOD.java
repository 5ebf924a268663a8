package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * Removes the row at the index (the rows after it move up).
 */
public class RemoveRowMOD extends InsertDeleteRowOrColumnAction {

    public RemoveRowMOD(int index, DynamicUnitList sizeList) {
        super(index, sizeList);
    }

    protected boolean isRow() {
        return true;
    }

    /**
     * Negative step: the height is removed; references to the removed row stay unchanged.
     */
    protected int step() {
        return -1;
    }
}
