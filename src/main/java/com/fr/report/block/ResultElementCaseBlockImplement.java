package com.fr.report.block;
import com.fr.report.poly.ResultECBlock;

import com.fr.base.DynamicUnitList;
import com.fr.stable.unit.FU;

public class ResultElementCaseBlockImplement extends ElementCaseBlockImplement implements ResultECBlock {

    public DynamicUnitList getRowHeightList_DEC() {
        return null;
    }

    public Object getCellCase() {
        return null;
    }

    public FU getColumnWidthList_DEC() {
        return null;
    }
}
