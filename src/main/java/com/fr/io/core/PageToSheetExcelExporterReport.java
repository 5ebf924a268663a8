/*
 * Adapts a single report page to the ResultECReport interface so the page can be exported as its
 * own sheet. Sizes, counts, rows and the cell and float iterators come from the element view that
 * ExporterUtils.support gives for the wrapped page, looked up again on every call. When there is
 * no view, counts and sizes are zero and iterators and rows are null. Header, footer, page
 * attributes and settings come straight from the page. The view is read-only: editing,
 * recalculation, XML and structure methods throw UnsupportedOperationException, privilege and
 * shrink hooks do nothing, and book, table data and workbook lookups give null.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

/**
 * 分页Excel导出的页转换为Sheet的ECReport包装类。
 */
public class PageToSheetExcelExporterReport implements ResultECReport {

    /**
     * The one page this report stands for; no method here replaces it after construction.
     */
    private ReportPageProvider packeePage;

    public PageToSheetExcelExporterReport(ReportPageProvider packeePage) {
        super();
        this.packeePage = packeePage;
    }

    /**
     * The report is its own enclosing report, and setReport refuses to change that.
     */
    public Report getReport() {
        return this;
    }

    public void setReport(Report parentReport) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Bounds and element-case iteration are unsupported and throw.
     */
    public UnitRectangle getBounds() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setBounds(UnitRectangle uRect) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reports itself as cell-based, consistent with isElementCaseReport returning true.
     */
    public boolean isCells() {
        return true;
    }

    public FineBook getBook() {
        return null;
    }

    public void setColumnWidth(int col, UNIT columnWidth) {
        throw new UnsupportedOperationException();
    }

    public void setRowHeight(int rol, UNIT rowHeight) {
        throw new UnsupportedOperationException();
    }

    /**
     * The support view is cast to ElementGetter, so a non-null view of another type fails here
     * with ClassCastException; with no view the width is UNIT.ZERO.
     */
    public FU getColumnWidth(int col) {
        ElementGetter rep = (ElementGetter)ExporterUtils.support(packeePage);
        return rep == null ? UNIT.ZERO : rep .getColumnWidth(col);
    }

    public FU getRowHeight(int rol) {
        ElementGetter rep = (ElementGetter)ExporterUtils.support(packeePage);
        return rep == null ? UNIT.ZERO : rep .getRowHeight(rol);
    }
    
    /**
     * Returns null rather than an empty iterator when the page has no view, so callers must check
     * before iterating; getRow and floatIterator behave the same way.
     */
    public Iterator cellIterator() {
        ElementGetter rep = (ElementGetter)ExporterUtils.support(packeePage);
        return rep == null ? null : rep .cellIterator();
    }

    /**
     * Row and column counts fall back to 0, so loops bounded by them skip a page that has no view.
     */
    public int getColumnCount() {
        ElementGetter rep = (ElementGetter)ExporterUtils.support(packeePage);
        return rep == null ? 0 : rep .getColumnCount();
    }

    public Iterator getRow(int rolNumber) {
        ElementGetter rep = (ElementGetter)ExporterUtils.support(packeePage);
        return rep == null ? null : rep .getRow(rolNumber);
    }

    public int getRowCount() {
        ElementGetter rep = (ElementGetter)ExporterUtils.support(packeePage);
        return rep == null ? 0 : rep .getRowCount();
    }

    
    public Iterator floatIterator() {
        ElementGetter rep = (ElementGetter)ExporterUtils.support(packeePage);
        return rep == null ? null : rep .floatIterator();
    }

    /**
     * The type argument is ignored, because the page supplies a single header and a single footer.
     */
    public ReportHFProvider getFooter(int ignore) {
        return this.packeePage.getFooter();
    }

    public ReportHFProvider getHeader(int ignore) {
        return this.packeePage.getHeader();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return this.packeePage.getReportPageAttr();
    }

    public ReportSettingsProvider getReportSettings() {
        return this.packeePage.getReportSettings();
    }

    /**
     * Returns the given parent unchanged, so no widget conversion happens for this wrapper.
     */
    public ResultECReport processWidgetAsImage(ResultECReport parent) {
        return parent;
    }
    
    /**
     * Every cell edit and coordinate lookup throws; cells can only be reached through cellIterator
     * and getRow.
     */
    public void addCellElement(ResultCellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addCellElement(ResultCellElement ce, boolean b) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public CellElement getCellElement(int columnNumber, int rolNumber) {
        throw new UnsupportedOperationException();
    }

    public Object getCellValue(int col, int row) {
        throw new UnsupportedOperationException();
    }

    public Iterator getColumn(int colNumber) {
        throw new UnsupportedOperationException();
    }

    public void insertColumn(int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void insertRow(int index) {
         throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
         throw new UnsupportedOperationException();
    }

    public void merge(int column1, int row1, int column2, int row2) {
       throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement ce) {
         throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int column, int row) {
         throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeColumn(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
   
    public void setCellValue(int column, int row, Object v) {
        throw new UnsupportedOperationException();
    }

    /**
     * Float elements can be read through floatIterator but cannot be added, removed, reordered or
     * looked up by name.
     */
    public void addFloatElement(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean removeFloatElement(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public FloatElement removeFloatElement(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void bringFloatElementToFront(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void sendFloatElementToBack(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void bringFloatElementForward(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void sendFloatElementBackward(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Page-set generation, recalculation, and the header, footer, attribute and settings setters
     * are all unsupported.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        throw new UnsupportedOperationException();
    }

    public Calculator prepare4Recalculate(Map parameterMap) {
        throw new UnsupportedOperationException();
    }

    public void recalculate(Calculator megr) {
        throw new UnsupportedOperationException();
    }

    public void setFooter(int index, ReportHF v) {
        throw new UnsupportedOperationException();
    }

    public void setHeader(int index, ReportHF v) {
        throw new UnsupportedOperationException();
    }
    
    public void setReportPageAttr(ReportPageAttrProvider pageAttr) {
        throw new UnsupportedOperationException();
    }

    public void setReportSettings(ReportSettingsProvider settings) {
        throw new UnsupportedOperationException();
    }

    /**
     * XML reading and writing are unsupported, and clone throws the checked
     * CloneNotSupportedException rather than UnsupportedOperationException.
     */
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

   

    public TableDataSource getTableDataSource() {
        return null;
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public ResultBlock getResultBlock(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * getBook returns null, so this cast yields null instead of throwing.
     */
    public ResultWorkBook getResultWorkBook() {
         return (ResultWorkBook)getBook();
    }

    public void recalculate(Report megr, Map elementCasePool) {
        throw new UnsupportedOperationException();
    }

    public void setResultWorkBook(ResultWorkBook workBook) {
        throw new UnsupportedOperationException();
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Row and column mapping arrays and result-cell lookup are unavailable.
     */
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement getResultCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Built by ReportHelper from this wrapper on every call, since no list is stored here.
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return ReportHelper.createRowHeightList(this);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }
    
    /**
     * The privilege-control hooks are no-ops and the getters return null, so this report holds no
     * row or column privilege controls.
     */
    public void addRowPrivilegeControl(int i, String name) {
    }
    
    public void addColumnPrivilegeControl(int i, String name) {
    }
    
    public void removeColumnPrivilegeControl(int i, String name) {
    }
    
    public void removeRowPrivilegeControl(int i, String name) {
    }
    
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int i) {
    	return null;
    }
    
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int i) {
    	return null;
    }
    
	/**
	 * The shrink-to-fit hooks do nothing, leaving the page's layout as it is.
	 */
	public void shrinkToFitPaper(Calculator megr) {
	}
	
	public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement ce, int style) {
	}

	/**
	 * No cell is ever reported as filtered.
	 */
	public boolean isFiltered(CellElement ce) {
        return false;
    }
}
