/*
 * Presents a rectangular block of pages from a page set as one Excel sheet. The constructor picks
 * the pages whose grid coordinates fall in xArea and yArea into page2D and renumbers them against
 * pageInfo. It then sizes the row-height and column-width lists by summing row counts down the
 * first grid column and column counts across the first grid row. Cell iteration walks page2D one
 * grid row at a time through the inherited ExcelCellIterator. Headers, footers, page attributes,
 * settings and filtering come from the source report.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNITConstants;

import java.util.Iterator;

/**
 * 分页Excel导出的页转换为Sheet的ECReport包装类。
 */
public class PageExcelExporterReport extends ExcelReport {

    private ECReport sourceReport;
    private PageSetProvider pageSet;
    /**
     * Half-open page-grid ranges, from inclusive and to exclusive, with coordinates counted from
     * 1, as the x - 1 and y - 1 terms in init show.
     */
    private FT xArea, yArea;
    /**
     * Page-grid size of the whole set: index 0 is the stride when pageOrder is not 0, and index 1
     * is the stride when pageOrder is 0.
     */
    private int[] maxXY;
    /**
     * from is added to each page's current page number, and to becomes every page's total page
     * count.
     */
    private FT pageInfo;
    private int pageOrder;//0 表示先列后行，其他值表示先行后列
    /**
     * Selected pages indexed [row][column] relative to the area's origin.
     */
    private ReportPageProvider[][] page2D;

    public PageExcelExporterReport(ECReport sourceReport, PageSetProvider pageSet, FT xArea, FT yArea, FT pageInfo, int[] maxXY, int pageOrder) {
        super();
        this.sourceReport = sourceReport;
        this.pageSet = pageSet;
        this.xArea = xArea;
        this.yArea = yArea;
        this.maxXY = maxXY;
        this.pageOrder = pageOrder;
        this.pageInfo = pageInfo;
        init();
    }

    public int getColumnCount() {
        return sourceReport.getColumnCount();
    }

    private void init() {
        // Both areas must be non-empty, because the sums below read page2D[0] and page2D[X2D][0].
        page2D = new ReportPageProvider[yArea.to - yArea.from][xArea.to - xArea.from];
        if (pageOrder == 0) {
            for (int x = xArea.from; x < xArea.to; x++) {
                for (int y = yArea.from; y < yArea.to; y++) {
                    // Example: with maxXY[1] = 3, grid cell x = 2, y = 1 maps to page set index 0
                    // + 1 * 3 = 3, so consecutive indices run down a grid column before moving
                    // right.
                    page2D[y - yArea.from][x - xArea.from] = pageSet.getPage(y - 1 + (x - 1) * maxXY[1]);
                    page2D[y - yArea.from][x - xArea.from].setTotalPages(pageInfo.to);
                    page2D[y - yArea.from][x - xArea.from].setCurrentPageNumber(page2D[y - yArea.from][x - xArea.from].getCurrentPageNumber() + pageInfo.from);
                }
            }
        } else {
            for (int y = yArea.from; y < yArea.to; y++) {
                for (int x = xArea.from; x < xArea.to; x++) {
                    // Row-major stride: with maxXY[0] = 4, x = 3, y = 2 maps to 2 + 1 * 4 = 6.
                    page2D[y - yArea.from][x - xArea.from] = pageSet.getPage(x - 1 + (y - 1) * maxXY[0]);
                    page2D[y - yArea.from][x - xArea.from].setTotalPages(pageInfo.to);
                    page2D[y - yArea.from][x - xArea.from].setCurrentPageNumber(page2D[y - yArea.from][x - xArea.from].getCurrentPageNumber() + pageInfo.from);
                }
            }
        }

        int rcount = 0, ccount = 0;
        ClippedPageProvider cp;
        // Total rows come from the first page of each grid row only, so pages in one grid row are
        // taken to share a row count; pages for which ExporterUtils.support returns null add
        // nothing.
        for (int X2D = 0; X2D < page2D.length; X2D++) {
            cp = ExporterUtils.support(page2D[X2D][0]);
            if (cp != null) {
                rcount += cp.getRowCount();
            }
        }
        // Total columns likewise come only from the pages across the first grid row.
        for (int Y2D = 0; Y2D < page2D[0].length; Y2D++) {
            cp = ExporterUtils.support(page2D[0][Y2D]);
            if (cp != null) {
                ccount += cp.getColumnCount();
            }
        }
        // Both lists use the same default unit and are sized to the summed counts, so
        // getColumnWidth and getRowHeight index across the whole stitched sheet.
        this.columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, ccount);
        this.rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rcount);
    }

    public DynamicUnitList getRowHeightList_DEC() {
        // When the page attribute reports unused, a clone of the source report's full list is
        // returned; if cloning fails, the exception is swallowed and the stitched list is
        // returned.
        if (getReportPageAttr().isUnUsed()) {
            try {
                return (DynamicUnitList) sourceReport.getRowHeightList_DEC().clone();
            } catch (CloneNotSupportedException e) {

            }
        }
        return this.rowHeightList;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        if (getReportPageAttr().isUnUsed()) {
            try {
                return (DynamicUnitList) sourceReport.getColumnWidthList_DEC().clone();
            } catch (CloneNotSupportedException e) {

            }
        }
        return this.columnWidthList;
    }

    @Override
    public FU getColumnWidth(int col) {
        return this.columnWidthList.get(col);
    }

    @Override
    public FU getRowHeight(int rol) {
        return this.rowHeightList.get(rol);
    }

    public Iterator cellIterator() {
        return new PageExcelCellIterator();
    }

    public ReportHFProvider getFooter(int type) {
        return sourceReport.getFooter(type);
    }

    public ReportHFProvider getHeader(int type) {
        return sourceReport.getHeader(type);
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return sourceReport.getReportPageAttr();
    }

    public ReportSettingsProvider getReportSettings() {
        return ReportUtils.getReportSettings(sourceReport);
    }

    /**
     * There is no owning workbook, book or table data source: these getters return null, and
     * setting a workbook throws.
     */
    public ResultWorkBook getResultWorkBook() {
        return null;
    }

    public void setResultWorkBook(ResultWorkBook book) {
        throw new UnsupportedOperationException();
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FineBook getBook() {
        return null;
    }

    @Override
    public TableDataSource getTableDataSource() {
        return null;
    }

    @Override
    public boolean isFiltered(CellElement ce) {
        return sourceReport.isFiltered(ce);
    }

    /**
     * Iterates the cells of page2D one grid row of pages at a time, reusing the inherited
     * page-array walk.
     */
    private class PageExcelCellIterator extends ExcelReport.ExcelCellIterator {

        private PageExcelCellIterator() {
            super();
            super.init();
        }

        @Override
        protected int initial_x_checklast_size() {
            return page2D[0].length;
        }

        @Override
        protected void initial_varibles_by_constructor() {
            // Highest column and row indices of the page grid, passed as bounds to
            // iteratePageArray.
            maxX = page2D[0].length - 1;
            maxY = page2D.length - 1;
        }

        @Override
        protected void findNext() {

            // current_page_y is a field, so each call resumes on the grid row where the last one
            // stopped and returns as soon as iteratePageArray returns true; once every row is
            // exhausted, next becomes null and iteration ends.
            for (; current_page_y < page2D.length; current_page_y++) {
                if (iteratePageArray(page2D[current_page_y], 0, true, maxX, maxY)) {
                    return;
                }
            }
            next = null;
        }

    }

}
