package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

public class InsertRowMOD extends InsertDeleteRowOrColumnAction {

    public InsertRowMOD(int i, DynamicUnitList dynamicUnitList) {
    }
}
