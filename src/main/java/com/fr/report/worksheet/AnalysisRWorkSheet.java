package com.fr.report.worksheet;
import com.fr.report.report.AnalyReport;
import java.util.Iterator;

import com.fr.cache.list.IntList;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.actions.AnalyCellElementIterator;
import java.util.Map;

public abstract class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyReport {

    public BoxElementBox getBEB(int i, int i2) {
        return null;
    }

    public IntList recalculate4Filter(Map<String,Object> map, AnalysisRWorkSheet analysisRWorkSheet) {
        return null;
    }

    public FilterInfo getFilterInfo(ColumnRow columnRow) {
        return null;
    }

    public void addFilterInfo(ColumnRow columnRow, FilterInfo filterInfo) {
    }

    private int[] rowFilterMarks;

    private int[] columnFilterMarks;

    public int[] getRowFilterMarks() {
        return rowFilterMarks;
    }

    public int[] getColumnFilterMarks() {
        return columnFilterMarks;
    }

    public int getRowCount() {
        return 0;
    }

    public int getColumnCount() {
        return 0;
    }

    public void setRowFilterMarks(int[] ints) {
        this.rowFilterMarks = ints;
    }

    public void setColumnFilterMarks(int[] ints) {
        this.columnFilterMarks = ints;
    }

    public void recalculateSpecialCells(Map map, AnalyCellElementIterator analyCellElementIterator) {
    }

    public Iterator floatIterator() {
        return null;
    }

    public AnalyCellElement getAnalyCellElement(int i, int i2) {
        return null;
    }



    public void removeCellElement(AnalyCellElement analyCellElement) {
    }

    public void addCellElement(AnalyCellElement analyCellElement, boolean b) {
    }

    public UNIT getRealRowHeight(int i) {
        return getRowHeight(i);
    }

    public UNIT getRealColumnWidth(int i) {
        return getColumnWidth(i);
    }
}
