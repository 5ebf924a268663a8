package com.fr.report.worksheet;

import com.fr.page.ECPageSet;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.FormCellElement;
import com.fr.report.cell.PageCellCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.report.report.ResultECReport;
import com.fr.stable.bridge.StableFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The common part of result sheets: the cells the execution made, the mapping of their rows and
 * columns back to the template, the page settings, and the result book they belong to.
 */
public abstract class AbstractResECWorkSheet extends AbstractECWorkSheet implements ResultECReport {

    private ResultWorkBook resultWorkBook;
    private int[] rowMappingArray;
    private int[] columnMappingArray;

    protected CellElement createDefaultCellElementCase() {
        return getDefaultCellElementCaseCreator().createCellElement();
    }

    /**
     * Makes the cells this sheet reads; paginated cells unless a subclass says otherwise.
     */
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return PageCellCaseCreator.getInstance();
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) getCellElement(column, row);
    }

    public void addCellElement(ResultCellElement cell) {
        super.addCellElement(cell);
    }

    public void addCellElement(ResultCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    public boolean removeCellElement(ResultCellElement cell) {
        return super.removeCellElement(cell);
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        return (ResultCellElement) super.removeCellElement(column, row);
    }

    public FormCellElement getFormCellElement(int column, int row) {
        return (FormCellElement) getCellElement(column, row);
    }

    public void addCellElement(FormCellElement cell) {
        super.addCellElement(cell);
    }

    public void addCellElement(FormCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    public boolean removeCellElement(FormCellElement cell) {
        return super.removeCellElement(cell);
    }

    public FormCellElement removeFormCellElement(int column, int row) {
        return (FormCellElement) super.removeCellElement(column, row);
    }

    /**
     * Recalculates the cells that depend on changed values; a sheet that keeps no relations between
     * its cells has nothing to recalculate.
     */
    public List recalculate(Report report, Map parameterMap, boolean all) {
        return new ArrayList();
    }

    /**
     * Recalculates the cells the iterator hands out, with the given calculator.
     */
    protected List recalculate(Report report, Calculator calculator, Map parameterMap, Iterator it, boolean all) {
        return ReportUtils.recalculate(report, calculator, parameterMap, it, all);
    }

    /**
     * Takes the page settings, headers and footers of the poly report this sheet was made from.
     */
    public void copyReportAttr(AbstractPolyReport polyReport) {
        if (polyReport != null) {
            this.reportAttrSet = polyReport.getReportAttrSet();
        }
    }

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        this.resultWorkBook = resultWorkBook;
    }

    public FineBook getBook() {
        return resultWorkBook;
    }

    public TableDataSource getTableDataSource() {
        return resultWorkBook;
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return null;
    }

    /**
     * The pages of the sheet on the paper, made by an ECPageSet.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return generateReportPageSet(this, paperSetting);
    }

    /**
     * The pages of the given report (this sheet or a copy made for paging) on the paper.
     */
    protected PageSetProvider generateReportPageSet(ResultECReport report, PaperSettingProvider paperSetting) {
        return new ECPageSet(report, paperSetting);
    }
}
