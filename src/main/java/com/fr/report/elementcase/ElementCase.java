/*
 * Adds editing to the read-only ElementGetter view of a cell grid. It covers cell values, removal
 * and merging, row and column insertion and removal, setting sizes, float elements looked up by
 * name, and shrink-to-fit adjustments. Cell coordinates are passed column first, then row, except
 * in merge.
 */
package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.unit.UNIT;

import java.util.Iterator;

/**
 * A grid of cells with row heights and column widths and float elements on top, which can be
 * edited: cells added, removed, merged; rows and columns inserted and removed.
 */
public interface ElementCase extends ElementGetter {

    /**
     * Calculator attribute: the element case being calculated.
     */
    CalculatorKey KEY = CalculatorKey.createKey("$ELEMENT_CASE");

    CellElement getCellElement(int column, int row);

    Object getCellValue(int column, int row);

    void setCellValue(int column, int row, Object value);

    CellElement removeCellElement(int column, int row);

    void removeAllCellElements();

    Iterator intersect(int column, int row, int columnSpan, int rowSpan);

    Iterator getColumn(int column);

    /**
     * Unlike the cell accessors, merge takes both row bounds before both column bounds.
     */
    void merge(int row1, int row2, int column1, int column2);

    void insertRow(int row);

    void insertColumn(int column);

    void removeRow(int row);

    void removeColumn(int column);

    /**
     * Sizes are set as UNIT values, while ElementGetter reads them back as FU.
     */
    void setRowHeight(int row, UNIT height);

    void setColumnWidth(int column, UNIT width);

    DynamicUnitList getRowHeightList_DEC();

    DynamicUnitList getColumnWidthList_DEC();

    void setReportPageAttr(ReportPageAttrProvider reportPageAttr);

    void addFloatElement(FloatElement floatElement);

    FloatElement getFloatElement(String name);

    /**
     * Removing by name returns the removed element itself; the overload below takes the instance
     * and returns only a boolean.
     */
    FloatElement removeFloatElement(String name);

    boolean removeFloatElement(FloatElement floatElement);

    void removeAllFloatElements();

    void shrinkTOFitRowHeightForCellElement(CellElement cell);

    void shrinkTOFitColumnWidthForCellElement(CellElement cell);

    void shrinkToFitPaper(Calculator calculator);

    void prepare2ShrinkRealWidthOrHeight4Cell(CellElement cell, int state);

    /**
     * CloneNotSupportedException is part of the signature, so callers going through this interface
     * must catch it or rethrow it.
     */
    Object clone() throws CloneNotSupportedException;
}
