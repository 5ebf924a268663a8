package com.fr.report.worksheet;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultFormCellElement;
import com.fr.report.cell.FormCellCaseCreator;
import com.fr.report.cell.FormCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.FormECReport;

/**
 * 该工作表有表单元组成.
 * 
 */
public class FormRWorkSheet extends AbstractResECWorkSheet implements FormECReport {
    /**
     * 有表单元组成的原始格状结构中, 获得指定位置的有表单元
     * 
     * @param column
     *            列
     * @param row
     *            行
     * @return 有表单元
     * 
     */
    @Override
    public ResultCellElement getResultCellElement(int column, int row) {
        // The cast assumes every stored element is a ResultCellElement; a stored element of
        // another type throws ClassCastException.
        return (ResultCellElement)super.getCellElement(column, row);
    }

    /**
     * 把指定的有表单元加入原始格状结构中.
     * 
     * @param tce
     *            要添加的有表单元
     * 
     */
    @Override
    public void addCellElement(FormCellElement tce) {
        // Narrowing overload that lets only form cells be added through the FormECReport
        // interface.
        super.addCellElement(tce);
    }

    /**
     * 把指定的有表单元加入原始格状结构中.
     * 
     * @param tce
     *            要添加的有表单元
     * @param overflow
     *            如果是, 能够撑大
     * 
     */
    @Override
    public void addCellElement(FormCellElement tce, boolean overflow) {
        super.addCellElement(tce, overflow);
    }

    /**
     * 从原始格状结构中, 获得指定位置的有表单元
     * 
     * @param column
     *            列
     * @param row
     *            行
     * @return 指定单元格或null
     * 
     */
    @Override
    public FormCellElement getFormCellElement(int column, int row) {
        // Returns null when the position is empty; any other cell type stored there throws
        // ClassCastException.
        return (FormCellElement) super.getCellElement(column, row);
    }

    /**
     * 试图从原始格状结构中删除指定的有表单元
     * 
     * @param cc
     *            要删除的表单
     * @return 是否删除
     * 
     */
    @Override
    public boolean removeCellElement(FormCellElement cc) {
        return super.removeCellElement(cc);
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
    public FormCellElement removeFormCellElement(int column, int row) {
        // Removes the element at the position and casts it, so a non-form element there throws
        // ClassCastException after it has already been removed.
        return (FormCellElement) super.removeCellElement(column, row);
    }

    /**
     * 获得默认的CellElementCaseCreator.
     * 
     * @return 默认的CellElementCaseCreator.
     * 
     */
    @Override
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return FormCellCaseCreator.getInstance();
    }

    /**
     * 创建一个默认的单元格对象.
     * 
     * @return 单元格对象.
     * 
     */
    protected CellElement createDefaultCellElementCase() {
        // The default for empty positions is a form cell, which keeps the casts in the getters
        // valid.
        return new DefaultFormCellElement();
    }
}
