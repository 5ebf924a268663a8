package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

public class InsertColumnMOD extends InsertDeleteRowOrColumnAction {

    public InsertColumnMOD(int i, DynamicUnitList dynamicUnitList) {
    }
}
