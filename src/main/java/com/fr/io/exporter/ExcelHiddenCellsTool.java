/*
 * Adjusts formula cell references for an Excel export in which hidden rows and columns are
 * dropped. exBoxes returns the cells of a range that lie on no hidden row or column. exSIL joins
 * those cells into a comma-separated list of sheet-qualified references. exportedColumnRow shifts
 * each cell up and left by the number of hidden rows and columns before it, and caches the result
 * in hhMap. Set the report and the hidden lists before these calls; a map passed to setHhMap
 * becomes the shared cache.
 */
package com.fr.io.exporter;

import com.fr.cache.list.IntList;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cell.RangeUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 导出Excel时改写结果公式中的单元格引用: 隐藏的行列不导出, 引用的坐标要往前挪.
 */
public class ExcelHiddenCellsTool implements ExTool {

    /**
     * Hidden row and column indexes, scanned linearly; the entries need not be sorted.
     */
    private IntList rowHiddenList = new IntList();
    private IntList colHiddenList = new IntList();
    private Report report;
    /**
     * 缓存: 格子坐标 -> 导出后的坐标
     */
    private Map hhMap;
    private boolean createRelation = false;

    public void setRowHiddenList(IntList rowHiddenList) {
        // Null becomes an empty list, so the scans below never meet null.
        this.rowHiddenList = rowHiddenList == null ? new IntList() : rowHiddenList;
    }

    public void setColHiddenList(IntList colHiddenList) {
        this.colHiddenList = colHiddenList == null ? new IntList() : colHiddenList;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public void setHhMap(Map hhMap) {
        this.hhMap = hhMap;
    }

    @Override
    public void setCreateRelation(boolean createRelation) {
        this.createRelation = createRelation;
    }

    /**
     * 区域中存在且没有被隐藏的格子
     */
    @Override
    public List exBoxes(ColumnRowRange range) {
        List result = new ArrayList();
        // Only an ECReport can be queried by bounds; any other report, or a null range, yields an
        // empty list.
        if (!(report instanceof ECReport) || range == null) {
            return result;
        }
        int[] bounds = RangeUtils.rangeToBounds(range);
        // A first bound of Integer.MAX_VALUE is treated as a range with no cells.
        if (bounds[0] == Integer.MAX_VALUE) {
            return result;
        }
        Iterator it = ((ECReport) report).intersect(bounds[0], bounds[1], bounds[2], bounds[3]);
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // A cell is left out when its own row or its own column is hidden.
            if (!contains(rowHiddenList, ce.getRow()) && !contains(colHiddenList, ce.getColumn())) {
                result.add(ce);
            }
        }
        return result;
    }

    @Override
    public String exSIL(CalculatorProvider cal, String sheetName, ColumnRowRange range) {
        if (StringUtils.isBlank(sheetName)) {
            return null;
        }
        List boxes = exBoxes(range);
        // Returns null, not an empty string, when no visible cell can be referenced.
        if (boxes.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < boxes.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Each entry is the quoted sheet name, an exclamation mark, then the cell's shifted
            // ColumnRow.
            sb.append('\'').append(sheetName).append("'!").append(exportedColumnRow((CellElement) boxes.get(i)));
        }
        return sb.toString();
    }

    /**
     * 去掉前面隐藏的行列后格子在Excel中的坐标
     */
    public ColumnRow exportedColumnRow(CellElement ce) {
        // The cache is created on first use if none was set.
        if (hhMap == null) {
            hhMap = new HashMap();
        }
        ColumnRow origin = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        ColumnRow target = (ColumnRow) hhMap.get(origin);
        if (target == null) {
            // E.g. with hidden columns {1, 3} and hidden row {0}, a cell at column 4, row 5 moves
            // to column 2, row 4.
            target = ColumnRow.valueOf(ce.getColumn() - countBefore(colHiddenList, ce.getColumn()),
                    ce.getRow() - countBefore(rowHiddenList, ce.getRow()));
            hhMap.put(origin, target);
        }
        return target;
    }

    private static boolean contains(IntList list, int index) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts hidden indexes strictly below index, so an index equal to it does not shift the cell.
     */
    private static int countBefore(IntList hidden, int index) {
        int count = 0;
        for (int i = 0; i < hidden.size(); i++) {
            if (hidden.get(i) < index) {
                count++;
            }
        }
        return count;
    }
}
