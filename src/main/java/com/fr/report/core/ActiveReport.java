package com.fr.report.core;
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
import java.util.Iterator;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;

import com.fr.report.worksheet.WorkSheet;

public abstract class ActiveReport {

    public ActiveReport(WorkSheet workSheet) {
    }

    public ResultCellElement getResultCellElement(int col, int row) {
        return null;
    }

    public void addCellElement(ResultCellElement celem) {
    }

    public void addCellElement(ResultCellElement celem, boolean createIfNotExist) {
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

    public Iterator intersect(int startCol, int startRow, int endCol, int endRow) {
        return null;
    }

    public void merge(int row, int col, int rowspan, int colspan) {
    }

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

    public DynamicUnitList getRowHeightList_DEC() {
        return null;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return null;
    }

    public TableDataSource getTableDataSource() {
        return null;
    }

    public void addFloatElement(FloatElement floatE) {
    }

    public void bringFloatElementForward(FloatElement e) {
    }

    public void bringFloatElementToFront(FloatElement e) {
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider ps) {
        return null;
    }

    public CellElement getCellElement(int column, int row) {
        return null;
    }

    public void addCellElement(ResultCellElement ce) {
    }

    public void addCellElement(ResultCellElement ce, boolean isImmediate) {
    }

    public boolean removeCellElement(ResultCellElement ce) {
        return false;
    }

    public ResultCellElement getResultCellElement(int columnIndex, int rowIndex) {
        return null;
    }

    public Object getCellValue(int column, int row) {
        return null;
    }

    public FloatElement getFloatElement(String name) {
        return null;
    }

    public Iterator intersect(int c1, int c2, int r1, int r2) {
        return null;
    }

    public void merge(int fc, int fr, int fcspan, int frspan) {
    }

    public boolean removeFloatElement(FloatElement floatE) {
        return false;
    }

    public void sendFloatElementBackward(FloatElement e) {
    }

    public void sendFloatElementToBack(FloatElement e) {
    }

    public void setCellValue(int col, int row, Object value) {
    }

    public void recalculate(Report otherReport, Map map) {
    }

    public int ALERT_INFO;

    public Object packee;

    public ResultWorkBook getResultWorkBook() {
        return null;
    }
}
