package com.fr.report.cellcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * Reads a sheet's sizes along one lead direction: the row helper gives row heights and the row
 * count, with the columns as the opposite direction; the column helper the other way round.
 */
public abstract class CellElementCaseHelper {

    /**
     * Code written against the three abstract methods serves both directions. Choosing the helper
     * switches rows and columns.
     */
    public static final CellElementCaseHelper ROW_LEAD_HELPER = new CellElementCaseHelper() {
        @Override
        public DynamicUnitList getSizeList(PageRWorkSheet sheet) {
            return sheet.getRowHeightList_DEC();
        }

        @Override
        public int getUnitSize(PageRWorkSheet sheet) {
            return sheet.getRowCount();
        }

        @Override
        public int getOppoUnitSize(PageRWorkSheet sheet) {
            return sheet.getColumnCount();
        }
    };

    public static final CellElementCaseHelper COL_LEAD_HELPER = new CellElementCaseHelper() {
        @Override
        public DynamicUnitList getSizeList(PageRWorkSheet sheet) {
            return sheet.getColumnWidthList_DEC();
        }

        @Override
        public int getUnitSize(PageRWorkSheet sheet) {
            return sheet.getColumnCount();
        }

        @Override
        public int getOppoUnitSize(PageRWorkSheet sheet) {
            return sheet.getRowCount();
        }
    };

    public abstract DynamicUnitList getSizeList(PageRWorkSheet sheet);

    public abstract int getUnitSize(PageRWorkSheet sheet);

    /**
     * This is the count across the lead direction. For one sheet, ROW_LEAD_HELPER gives the column
     * count here, the same number COL_LEAD_HELPER.getUnitSize returns.
     */
    public abstract int getOppoUnitSize(PageRWorkSheet sheet);
}
