/*
 * A result worksheet of page cells. It adds null-tolerant add and remove methods on top of
 * AbstractResECWorkSheet and supplies page-specific default cells and a cell case creator. It also
 * takes report attributes from a poly template and fits itself to the paper through FitUtil.
 */
package com.fr.report.worksheet;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.PageCellCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.report.fit.FitUtil;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.report.PageECReport;
import com.fr.script.Calculator;

/**
 * 单元格工作表.
 * 
 */
public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport, PolyResultWorkSheet {

    /**
     * 将一个有表单元加入原始格状结构中. 如果指定的有表单元是 <code>null</code>, 本次操作将被忽略.
     * 
     * @param tce
     *            要加入的单元格
     * 
     */
    @Override
    public void addCellElement(ResultCellElement tce) {
        // A null cell is ignored and nothing is added.
        if (tce == null) {
            return;
        }
        super.addCellElement(tce);
    }

    /**
     * 将一个有表单元加入原始格状结构中. 如果指定的有表单元是 null, 本次操作将被忽略.
     * 
     * @param tce
     *            要加入的单元格
     * @param overflow
     *            是否可以超出绘制范围
     * 
     */
    @Override
    public void addCellElement(ResultCellElement tce, boolean overflow) {
        if (tce == null) {
            return;
        }
        super.addCellElement(tce, overflow);
    }

    /**
     * 试图从原始格状结构中删除一个有表单元
     * 
     * @param rce
     *            要被删除的结果表单
     * @return 为null时返回true, 否则返回删除结果
     * 
     */
    @Override
    public boolean removeCellElement(ResultCellElement rce) {
        // A null element counts as a successful removal, because there is nothing to remove.
        if (rce == null)
            return true;
        return super.removeCellElement(rce);
    }

    /**
     * 试图从原始格状结构中删除并返回给定位置的有表单元
     * 
     * @param column
     *            列
     * @param row
     *            行
     * @return 被删除的有表单元
     * 
     */
    @Override
    public ResultCellElement removeResultCellElement(int column, int row) {
        // The removed element is cast to ResultCellElement, and a missing cell returns whatever
        // the superclass returns.
        return (ResultCellElement) super.removeCellElement(column, row);
    }

    /**
     * 获得默认的CellElementCaseCreator.
     * 
     * @return 默认的CellElementCaseCreator.
     * 
     */
    @Override
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return PageCellCaseCreator.getInstance();
    }

    /**
     * 克隆一个不含单元格的工作表.
     * 
     * @return 克隆出的工作表.
     * 
     */
    public PageRWorkSheet cloneWithoutCell() throws CloneNotSupportedException {
        // Relies on cloneWithoutCellCase returning an instance of this class.
        return (PageRWorkSheet) super.cloneWithoutCellCase();
    }

    /**
     * 创建一个默认的单元格对象.
     * 
     * @return 单元格对象.
     * 
     */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    /**
     * 复制模板报表的报表属性.
     * 
     * @param polyTReport
     *            模板报表
     * 
     */
    @Override
    public void copyReportAttr(AbstractPolyReport polyTReport) {
        if (polyTReport == null) {
            return;
        }
        // The sheet takes the set returned by the template's getReportAttrSet, and a null template
        // leaves the current attributes in place.
        this.reportAttrSet = polyTReport.getReportAttrSet();
    }

    /**
     * 根据纸张大小, 缩小超出纸张的范围.
     * 
     * @param calculator
     *            计算器
     * 
     */
    @Override
    public void shrinkToFitPaper(Calculator calculator) {
        // No device check happens here, unlike the override in ElementCaseResultWorkSheet, which
        // skips mobile devices.
        FitUtil.fitResultSheet(calculator, this);
    }

}
