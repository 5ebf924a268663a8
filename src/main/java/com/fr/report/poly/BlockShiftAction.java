package com.fr.report.poly;

import com.fr.stable.unit.UnitRectangle;

public class BlockShiftAction {

    public Object shift(UnitRectangle unitRectangle, PolyWorkSheet polyWorkSheet, UnitRectangle unitRectangle2) {
        return null;
    }
}
