package com.fr.report.worksheet;
import com.fr.report.report.AnalyReport;

import com.fr.cache.list.IntList;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.actions.AnalyCellElementIterator;

import java.util.HashMap;
import java.util.Map;

/**
 * The result sheet of the view (analysis) preview: its cells keep the boxes they were expanded
 * from, so that the viewer can filter and sort them again; the filters set on the cells are kept
 * by position.
 */
public abstract class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyReport {

    /**
     * There is one filter per position; adding again at the same position replaces the earlier
     * filter.
     */
    private Map<ColumnRow, FilterInfo> filterInfos = new HashMap<ColumnRow, FilterInfo>();

    /**
     * The box the cell at column, row was expanded from, or null where there is no such cell.
     */
    public BoxElementBox getBEB(int column, int row) {
        AnalyCellElement cell = getAnalyCellElement(column, row);
        // This is null when there is no cell, the cell is not an analysis cell, or it has no box
        // element.
        return cell == null || cell.getBoxElement() == null ? null : cell.getBoxElement().getBEB();
    }

    /**
     * Calculates the sheet again with the filters set and gives the indexes the filters keep.
     */
    public abstract IntList recalculate4Filter(Map<String,Object> parameterMap, AnalysisRWorkSheet sheet);

    public FilterInfo getFilterInfo(ColumnRow columnRow) {
        return filterInfos.get(columnRow);
    }

    public void addFilterInfo(ColumnRow columnRow, FilterInfo filterInfo) {
        filterInfos.put(columnRow, filterInfo);
    }

    private int[] rowFilterMarks;

    private int[] columnFilterMarks;

    public int[] getRowFilterMarks() {
        return rowFilterMarks;
    }

    public int[] getColumnFilterMarks() {
        return columnFilterMarks;
    }

    public void setRowFilterMarks(int[] ints) {
        this.rowFilterMarks = ints;
    }

    public void setColumnFilterMarks(int[] ints) {
        this.columnFilterMarks = ints;
    }

    /**
     * Calculates again the cells (of the iterator) whose formulas depend on the filtered cells.
     */
    public abstract void recalculateSpecialCells(Map parameterMap, AnalyCellElementIterator cells);

    public AnalyCellElement getAnalyCellElement(int column, int row) {
        CellElement cell = getCellElement(column, row);
        // Cells of other types give null here rather than a cast failure.
        return cell instanceof AnalyCellElement ? (AnalyCellElement) cell : null;
    }

    public void removeCellElement(AnalyCellElement cell) {
        removeCellElement((CellElement) cell);
    }

    public void addCellElement(AnalyCellElement cell, boolean override) {
        addCellElement((CellElement) cell, override);
    }

    public UNIT getRealRowHeight(int i) {
        // On this sheet, the real size is simply the stored size; the same holds for column
        // widths.
        return getRowHeight(i);
    }

    public UNIT getRealColumnWidth(int i) {
        return getColumnWidth(i);
    }

    public Object clone() throws CloneNotSupportedException {
        AnalysisRWorkSheet cloned = (AnalysisRWorkSheet) super.clone();
        // The clone gets its own filter map, but the FilterInfo values and the filter mark arrays
        // stay shared with the original.
        cloned.filterInfos = new HashMap<ColumnRow, FilterInfo>(filterInfos);
        return cloned;
    }
}
