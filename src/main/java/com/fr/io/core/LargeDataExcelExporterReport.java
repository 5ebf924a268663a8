/*
 * Exports an element-case report page by page, reading pages from a PageSetProvider from
 * pn_area.from and grouping them into page rows by each page's vertical coordinate. In findNext,
 * PageExcelCellIterator gathers one page row at a time and passes it to the inherited
 * iteratePageArray, which yields cells one by one. When that row is used up, the next one is
 * gathered. Reading stops at the end of the page set or once the summed row count passes
 * max_count, and pn_area.to records where reading ended. Headers, footers and page settings are
 * delegated to the source report.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.PageECReport;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 大数据量导出, 处理分页格子
 *
 */
public class LargeDataExcelExporterReport extends ExcelReport implements PageECReport {
    private ECReport sourceReport;
    private PageSetProvider pageSet;
    /**
     * Page-number range: from is where reading starts, and to is written by the iterator, either
     * as the page where truncation stopped or as -1 at the end.
     */
    private FT pn_area;
    private ResultWorkBook workbook = null;
    /**
     * When false, dealPageAttr sets no page-break flags.
     */
    private boolean isPage = true;

    /**
     * Limit on the summed row count of page rows, checked in findNext.
     */
    private int max_count = ExportConstants.MAX_ROWS;

    /**
     * 准备打印到excel的报表对象
     * @param sourceReport   来源报表
     * @param pageSet  页面集合
     * @param pn_area  页面的坐标浮标
     * @param isPage  是否分页打印
     * @param max_count 打印最大行数
     */
    public LargeDataExcelExporterReport(ECReport sourceReport, PageSetProvider pageSet, FT pn_area, boolean isPage,int max_count) {
        super();
        this.sourceReport = sourceReport;
        this.pageSet = pageSet;
        this.pn_area = pn_area;
        this.isPage = isPage;
        this.max_count = max_count;
        // Both lists start with the row-height default and the size argument max_count; the
        // iterator writes real sizes as it reads pages.
        this.columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT,this.max_count);
        this.rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT,this.max_count);

    }

    /**
     * 返回列数
     * @return 列数
     */
    public int getColumnCount() {
        return sourceReport.getColumnCount();
    }
    
    
    /**
     * 源报表
     * @return
     */
    public ECReport getSourceReport() {
        return sourceReport;
    }

    /**
     * 设置源报表
     * @param sourceReport 源报表
     */
    public void setSourceReport(ECReport sourceReport) {
        this.sourceReport = sourceReport;
    }
    
    /**
     * 获取导出行数限制
     * @return 导出行数限制
     */
    public int getMaxCount() {
        return max_count;
    }

    /**
     * 设置导出行数限制
     */
    public void setMaxCount(int max_count) {
        this.max_count = max_count;
    }
    
    
    /**
     * 返回列宽
     * @param columnIndex 列
     * @return 列宽
     */
    public FU getColumnWidth(int columnIndex) {
        // Reads the width recorded by the iterator; until a cell iterator has passed the first
        // page row, only defaults are present.
        return columnWidthList.get(columnIndex);
    }

    /**
     * 返回行高
     * @param rowIndex 行
     * @return 行高
     */
    public FU getRowHeight(int rowIndex) {
        return rowHeightList.get(rowIndex);
    }

    /**
     * 返回单元格迭代器
     * @return 迭代器
     */
    public Iterator cellIterator() {
        // Each call builds an iterator that restarts at pn_area.from and replaces the inherited
        // float list, while all iterators write to the same width and height lists.
        return new PageExcelCellIterator();
    }

    /**
     * 返回页脚
     * @param place 页脚位置
     * @return 页脚提供
     */
    public com.fr.page.ReportHFProvider getFooter(int place) {
        return sourceReport.getFooter(place);
    }

    /**
     * 返回页眉
     * @param place 页眉位置
     * @return 页眉提供
     */
    public com.fr.page.ReportHFProvider getHeader(int place) {
        return sourceReport.getHeader(place);
    }

    /**
     * 返回打印属性设置
     * @return 打印属性设置
     */
    public com.fr.page.ReportPageAttrProvider getReportPageAttr() {
        return sourceReport.getReportPageAttr();
    }

    /**
     * 返回报表属性设置
     * @return 报表属性设置
     */
    public ReportSettingsProvider getReportSettings() {
        return ReportUtils.getReportSettings(sourceReport);
    }
    
    /**
     * 返回WorkBook
     * @return WorkBook
     */
    public ResultWorkBook getResultWorkBook() {
        return workbook;
    }

    /**
     * 设置WorkBook
     * @param book WorkBook
     */
    public void setResultWorkBook(ResultWorkBook book) {
        workbook = book;
    }
    
    /**
     * 报表模板对应的FineBook
     * @return
     */
    public FineBook getBook(){
        // Returns the same object as getResultWorkBook, which is null until setResultWorkBook is
        // called.
        return workbook;
    }

    /**
     * 获取报表的数据源
     * @return 表格数据源
     */
    @Override
    public TableDataSource getTableDataSource() {
        return null;
    }
    
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
         throw new UnsupportedOperationException("Not supported yet.");
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
         throw new UnsupportedOperationException("Not supported yet.");
    }

    private class PageExcelCellIterator extends ExcelCellIterator {

        // 第一行的ROW值，后面导出的时候会判断row，做简单兼容判断。
        private int first_y;
        // 导出到excel时候的页集合。
        private List reportPageList = null;

        //行总数
        private int row_count;

        /**
         * init() runs here, after this class's field initializers, so the null page list and zero
         * counters are in place before findNext runs.
         */
        private PageExcelCellIterator() {
            super();
            init();
        }

        //暂时只能支持横向分页，水平分页的页数很不确定，故此处设置初始化为1
        protected int initial_x_checklast_size() {
            // Length 1 until findNext learns how many pages the first page row holds and replaces
            // the array.
            return 1;
        }

        protected void initial_varibles_by_constructor() {
            // pn is the next page number to request from the page set.
            pn = pn_area.from;

            //由于水平扩展，分页多少不能判定，也许事先提前全部判断出来
            maxX = Integer.MAX_VALUE;
            // MAX_VALUE marks the bounds as unknown; findNext keeps looping while maxY is still
            // MAX_VALUE.
            maxY = Integer.MAX_VALUE;

        }

        private int pn;


        protected void findNext() {

            // Runs while a page row is loaded or the end is still unknown; once maxY is set and
            // the loaded row is used up, the loop exits and next becomes null.
            while (reportPageList != null || maxY == Integer.MAX_VALUE) {
                if (reportPageList == null) {
                    reportPageList = new ArrayList();
                    ReportPageProvider rp = null;
                    // Collects consecutive pages of one page row, using one plus element 1 of
                    // getXY() as the row key.
                    while ((rp = pageSet.getPage(pn)) != null) {
                        ClippedPageProvider currentCpp = ExporterUtils.support(rp);
                        if (currentCpp != null) {
                            if (reportPageList.size() == 0) {
                                current_page_y = 1 + rp.getXY()[1];
                                // Only the very first page counts its rows here; later page rows
                                // are added when first seen below, so each page row is counted
                                // once.
                                if (pn_area.from == pn) {
                                    row_count += currentCpp.getRowCount();
                                    first_y = current_page_y;
                                }
                            } else {
                                int tempY = 1 + rp.getXY()[1];
                                // A different key starts the next page row; that page is not added
                                // and pn is not advanced, so it opens the next batch.
                                if (tempY != current_page_y) {
                                    //页坐标纠错，只有坐标和第一页一样才能确认页数，而不是上一页一样。
                                    if (current_page_y == first_y) {
                                        // 给最长页数赋值
                                        maxX = reportPageList.size();
                                        // 控制最大页数组长度
                                        x_checklast = new boolean[maxX];
                                    }
                                    row_count += currentCpp.getRowCount();
                                    // Example with max_count 1000 and 400-row page rows: the third
                                    // row brings row_count to 1200, so maxY becomes the second
                                    // row's key and pn_area.to that page's number; the third row
                                    // is never exported.
                                    if (row_count > max_count){
                                        //暴力截断
                                        maxY =  current_page_y;
                                        pn_area.to = pn;
                                    }
                                    break;
                                }

                            }
                            reportPageList.add(rp);
                            pn++;
                        } else {
                            // A page that cannot be clipped ends this batch.
                            break;
                        }
                    }
                    //已经走到表格末尾了，要判断next是否是null
                    if (rp == null) {
                        // End of the page set: an empty batch means an empty report (maxY 0);
                        // otherwise the current page row is the last.
                        if (reportPageList.size() == 0){
                            //一页都没有的话一定是空的表。
                            maxY = 0;
                        }else {
                            maxY = current_page_y;
                        }
                        pn_area.to = -1;
                        pn = -1;
                    }
                }

                // 读取页之前判断页是否为空
                if (reportPageList.size() > 0) {
                    ReportPageProvider[] rps = (ReportPageProvider[]) reportPageList.toArray(new ReportPageProvider[reportPageList.size()]);
                    // first_y limits column-width recording to the first page row; true means a
                    // cell is ready in next.
                    if (iteratePageArray(rps, first_y, isPage, maxX, maxY)) {
                        return;
                    }
                }

                // This page row is used up, so clearing the list makes the next pass gather the
                // following one.
                reportPageList = null;
            }

            next = null;
        }

    }
}
