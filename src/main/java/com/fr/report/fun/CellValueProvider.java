package com.fr.report.fun;

import com.fr.script.Calculator;

import com.fr.base.Style;
import com.fr.report.cell.cellattr.CellGUIAttr;

/**
 * Changes the values of cells before they are shown, a plug-in (found by the mark "CellValueProvider").
 */
public interface CellValueProvider {

    /**
     * cellWidth and cellHeight give the cell's size to values that depend on it.
     */
    Object processBeforeToTag(Object object, CellGUIAttr cellGUIAttr, Style style, int cellWidth, int cellHeight);

    /**
     * This returns the value to use in place of the given one.
     */
    Object process(Object object, Calculator calculator);
}
