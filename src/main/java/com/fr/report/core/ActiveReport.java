/*
 * Wraps a template WorkSheet as a result report whose cell, float element, row and column
 * operations are empty defaults: queries return null, 0 or false and edits do nothing, so a
 * subclass overrides what it supports. Page attributes, settings, sizes, headers, footers, the
 * cell case and table data are read from and written to the wrapped sheet. Because size and
 * setting changes go straight to the sheet, they alter the template itself rather than a copy. The
 * result workbook is a plain field that only setResultWorkBook assigns.
 */
package com.fr.report.core;
import com.fr.report.report.ResultECReport;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.data.TableDataSource;
import com.fr.base.DynamicUnitList;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.report.report.Report;
import java.util.Map;
import com.fr.stable.xml.XMLableReader;
import com.fr.report.cell.CellElement;
import com.fr.page.PaperSettingProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageAttrProvider;
import java.util.Iterator;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;

import com.fr.report.worksheet.WorkSheet;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.cellcase.CellCase;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

public abstract class ActiveReport implements ResultECReport {

    /**
     * The template sheet this report computes.
     */
    protected final WorkSheet packee;

    /**
     * Stores the sheet itself, so every delegating call below works on the caller's instance; a
     * null sheet is not rejected here and fails at the first delegated call.
     */
    public ActiveReport(WorkSheet workSheet) {
        this.packee = workSheet;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return packee.getReportPageAttr();
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields as they are, so the clone wraps the same sheet and result
        // workbook as the original.
        return super.clone();
    }

    public ResultCellElement getResultCellElement(int col, int row) {
        return null;
    }

    public void addCellElement(ResultCellElement celem) {
    }

    /**
     * Empty here; the CellElement overloads below end up in this method, so a subclass that
     * overrides it receives their cells.
     */
    public void addCellElement(ResultCellElement celem, boolean createIfNotExist) {
    }

    public void addCellElement(CellElement cell) {
        // cell has the static type CellElement, so this calls the two-argument CellElement
        // overload with override true, not a ResultCellElement overload.
        addCellElement(cell, true);
    }

    public void addCellElement(CellElement cell, boolean override) {
        if (cell instanceof ResultCellElement) {
            // The cast selects the ResultCellElement overload; any other CellElement is ignored.
            addCellElement((ResultCellElement) cell, override);
        }
    }

    public boolean removeCellElement(CellElement cell) {
        // False for a cell that is not a ResultCellElement; otherwise the ResultCellElement
        // overload gives the answer, which is false here.
        return cell instanceof ResultCellElement && removeCellElement((ResultCellElement) cell);
    }

    public boolean removeCellElement(ResultCellElement celem) {
        return false;
    }

    public void addFloatElement(FloatElement floatElement) {
    }

    public void bringFloatElementForward(FloatElement floatElement) {
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
    }

    /**
     * Returns null rather than an empty iterator, so callers must check for null before iterating.
     */
    public Iterator cellIterator() {
        return null;
    }

    public Iterator floatIterator() {
        return null;
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return null;
    }

    public CellElement getCellElement(int col, int row) {
        return null;
    }

    public Object getCellValue(int col, int row) {
        return null;
    }

    public Iterator getColumn(int col) {
        return null;
    }

    /**
     * 0 here even though getRowHeight and getColumnWidth read the wrapped sheet's sizes.
     */
    public int getColumnCount() {
        return 0;
    }

    public FloatElement getFloatElement(String floatName) {
        return null;
    }

    public Iterator getRow(int row) {
        return null;
    }

    public int getRowCount() {
        return 0;
    }

    public void insertColumn(int col) {
    }

    public void insertRow(int row) {
    }

    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        return null;
    }

    public void merge(int row, int col, int rowspan, int colspan) {
    }

    /**
     * Both XML methods do nothing here, so nothing of this report is read or written unless a
     * subclass overrides them.
     */
    public void readXML(XMLableReader reader) {
    }

    public void removeAllCellElements() {
    }

    public void removeAllFloatElements() {
    }

    public CellElement removeCellElement(int col, int row) {
        return null;
    }

    public void removeColumn(int col) {
    }

    public FloatElement removeFloatElement(String name) {
        return null;
    }

    public boolean removeFloatElement(FloatElement element) {
        return false;
    }

    public void removeRow(int row) {
    }

    public void sendFloatElementBackward(FloatElement element) {
    }

    public void sendFloatElementToBack(FloatElement element) {
    }

    public void recalculate(Report worksheet, Map settingsMap) {
    }

    public void setCellValue(int col, int row, Object obj) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public int[] getColumnMappingArray() {
        return null;
    }

    public int[] getRowMappingArray() {
        return null;
    }

    public ResultCellElement removeResultCellElement(int col, int row) {
        return null;
    }

    public boolean isElementCaseReport() {
        return false;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
    }

    /**
     * Null here, while setRowHeightList_DEC writes to the sheet, so a list set through this report
     * cannot be read back through it.
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return null;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return null;
    }

    /**
     * The table data of the sheet's book.
     */
    public TableDataSource getTableDataSource() {
        return packee.getTableDataSource();
    }

    protected static final String ALERT_INFO = "A layered report is computed page by page while it is paginated.";


    /**
     * Null until setResultWorkBook is called.
     */
    private ResultWorkBook resultWorkBook;

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        this.resultWorkBook = resultWorkBook;
    }

    // The sheet's own settings, sizes and cells stand for this report's where it has none of its own.

    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
        return packee.__mod_column_row(mod);
    }

    public CellCase getCellCase() {
        return packee.getCellCase();
    }

    public void setCellCase(CellCase cellCase) {
        // Replaces the wrapped sheet's own cell case, so getCellCase then returns it for this
        // report and for the sheet alike.
        packee.setCellCase(cellCase);
    }

    public void recalculateCellCase() {
        packee.recalculateCellCase();
    }

    public FU getColumnWidth(int column) {
        return packee.getColumnWidth(column);
    }

    public FU getRowHeight(int row) {
        return packee.getRowHeight(row);
    }

    public void setRowHeight(int row, UNIT height) {
        // Writes to the template sheet, so the height changes for every holder of that sheet, not
        // only for this report.
        packee.setRowHeight(row, height);
    }

    public void setColumnWidth(int column, UNIT width) {
        packee.setColumnWidth(column, width);
    }

    public void setRowHeightList_DEC(DynamicUnitList list) {
        packee.setRowHeightList_DEC(list);
    }

    public void setColumnWidthList_DEC(DynamicUnitList list) {
        packee.setColumnWidthList_DEC(list);
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        packee.setReportPageAttr(reportPageAttr);
    }

    public void shrinkToFitPaper(Calculator calculator) {
        packee.shrinkToFitPaper(calculator);
    }

    public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement cell, int state) {
        packee.prepare2ShrinkRealWidthOrHeight4Cell(cell, state);
    }

    public Iterator iteratorOfElementCase() {
        return packee.iteratorOfElementCase();
    }

    public FineBook getBook() {
        return packee.getBook();
    }

    public ReportSettingsProvider getReportSettings() {
        return packee.getReportSettings();
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        packee.setReportSettings(reportSettings);
    }

    public ReportHFProvider getHeader(int index) {
        return packee.getHeader(index);
    }

    public ReportHFProvider getFooter(int index) {
        return packee.getFooter(index);
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return packee.getWorkSheetPrivilegeControl();
    }
}
