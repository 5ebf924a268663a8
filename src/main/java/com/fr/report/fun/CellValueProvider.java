package com.fr.report.fun;

import com.fr.script.Calculator;

import com.fr.base.Style;
import com.fr.report.cell.cellattr.CellGUIAttr;

public class CellValueProvider {

    public Object processBeforeToTag(Object object, CellGUIAttr cellGUIAttr, Style style, int i, int i2) {
        return null;
    }

    public Object process(Object object, Calculator calculator) {
        return null;
    }
}
