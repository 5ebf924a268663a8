package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

public class RemoveColumnMOD extends InsertDeleteRowOrColumnAction {

    public RemoveColumnMOD(int i, DynamicUnitList dynamicUnitList) {
    }
}
