package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

public class RemoveRowMOD extends InsertDeleteRowOrColumnAction {

    public RemoveRowMOD(int i, DynamicUnitList dynamicUnitList) {
    }
}
