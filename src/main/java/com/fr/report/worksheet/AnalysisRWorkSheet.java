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

public class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyReport {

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

    public Object getRowFilterMarks() {
        return null;
    }

    public Object getColumnFilterMarks() {
        return null;
    }

    public int getRowCount() {
        return 0;
    }

    public int getColumnCount() {
        return 0;
    }

    public void setRowFilterMarks(int[] ints) {
    }

    public void setColumnFilterMarks(int[] ints) {
    }

    public void recalculateSpecialCells(Map map, AnalyCellElementIterator analyCellElementIterator) {
    }

    public Iterator floatIterator() {
        return null;
    }

    public AnalyCellElement getAnalyCellElement(int i, int i2) {
        return null;
    }

    public Object getRowMappingArray() {
        return null;
    }

    public Object getColumnMappingArray() {
        return null;
    }

    public void removeCellElement(AnalyCellElement analyCellElement) {
    }

    public void addCellElement(AnalyCellElement analyCellElement, boolean b) {
    }

    public Object getRealRowHeight(int i) {
        return null;
    }

    public Object getRealColumnWidth(int i) {
        return null;
    }

    public void setRowHeight(int i, UNIT uNIT) {
    }

    public void setColumnWidth(int i, UNIT uNIT) {
    }
}
