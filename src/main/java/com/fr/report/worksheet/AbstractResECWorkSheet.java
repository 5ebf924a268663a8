package com.fr.report.worksheet;
import com.fr.page.PageSetProvider;

import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.AbstractECReport;
import java.util.List;
import com.fr.report.core.cell.FormulaRelation;
import com.fr.stable.ColumnRow;
import com.fr.report.cell.FormCellElement;
import com.fr.script.Calculator;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;

import java.util.Map;

public abstract class AbstractResECWorkSheet extends AbstractECReport implements ResultECReport {

    public void setCellCase(ReportContext2.ReportData reportData) {
    }

    public void recalculateCellCase() {
    }

    public void setRowMappingArray(int[] ints) {
    }

    public void setColumnMappingArray(int[] ints) {
    }

    public List recalculate(Object object, Map<String,Object> map, boolean b) {
        return null;
    }

    public boolean removeCellElement(ResultCellElement rce) {
        return false;
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        return null;
    }

    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return null;
    }

    public void copyReportAttr(AbstractPolyReport polyTReport) {
    }

    public void shrinkToFitPaper(Calculator calculator) {
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        return null;
    }

    public void addCellElement(FormCellElement tce) {
    }

    public void addCellElement(FormCellElement tce, boolean overflow) {
    }

    public FormCellElement getFormCellElement(int column, int row) {
        return null;
    }

    public boolean removeCellElement(FormCellElement cc) {
        return false;
    }

    public FormCellElement removeFormCellElement(int column, int row) {
        return null;
    }

    public FormulaRelation getFormulaRelation(ColumnRow cv) {
        return null;
    }

    public FormulaRelation getFormulaRelation(long longCC) {
        return null;
    }

    public List recalculateCertainCell(ColumnRow cv, Object newV, Map referencedParasMap) throws Exception {
        return null;
    }

    public Object block;

    public PaperSize getReportSettings() {
        return null;
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSettingProvider) {
        return null;
    }

    public Object getRowMappingArray() {
        return null;
    }

    public Object getColumnMappingArray() {
        return null;
    }

    public void setResultWorkBook(Object object) {
    }
}
