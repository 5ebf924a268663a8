/*
 * Declares the operations on a result report whose cells can be edited. These cover adding,
 * removing and looking up cells and float elements, appending and deleting rows of data, checking
 * verifiers, recalculating, importing stashed data and shrinking to fit. It joins the result
 * element case with the calculatable and shrinkable report types, and it redeclares several of
 * their methods. The row append and delete operations declare WriteException.
 */
package com.fr.report.report;
import com.fr.report.core.cell.ShrinkableReport;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.page.PaperSettingProvider;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.CellElementCaseCreator;
import java.awt.Rectangle;
import com.fr.write.WriteException;
import com.fr.stable.script.ColumnRowRange;
import java.util.List;
import com.fr.report.core.cell.ReportContext2;
import com.fr.write.AppendRowData;
import com.fr.stable.unit.UNIT;

import com.fr.data.VerifyResult;
import com.fr.io.importer.ExcelImportUncertainRect;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.stable.ColumnRow;
import com.lowagie.text.Row;
import java.util.Iterator;
import java.util.Map;

public interface WriteECReport extends ResultECReport, CalculatableReport, ShrinkableReport {




    void addCellElement(WriteCellElement writeCellElement, boolean changeFootTree);

    VerifyResult[] checkVerifiers();


    ColumnRow getResultColumnRow(ColumnRow columnRow);

    WriteCellElement getWriteCellElement(int column, int row);


    /**
     * Redeclared here, just as the column count and cell iterator are, alongside their
     * declarations in ResultReport.
     */
    int getRowCount();

    void simpleDeleteData(ColumnRow columnRow) throws WriteException;

    AppendRowData appendData(ColumnRow columnRow, boolean filter_del, int num, boolean need_finicky) throws WriteException;

    AppendRowData simpleAppendData(ColumnRow columnRow, boolean down, int num, boolean filter, boolean isStash) throws WriteException;

    Iterator cellIterator();

    ExcelImportUncertainRect findUnCertainWriteExpandRect();

    int getColumnCount();

    int getBoxExpandSize(int column, int row, boolean leftorign);

    CellElement getCellElement(int column, int row);






    void shrinkTOFitRowHeightForCellElement(CellElement cellElement);

    void shrinkTOFitColumnWidthForCellElement(CellElement cellElement);

    /**
     * An empty nested class with no members; nothing in this interface refers to it.
     */
    public static class isVer {
    }

    void setSE(ReportContext2 context);

    int getBoxExpandSize(int column, int row);

    int getExistedBoxExpandSize(int column, int row, boolean leftorign);

    ColumnRow getRelativeColumnRow(ColumnRow src_cr, ColumnRow target_cr);

    List getExtendedColumnRowList(ColumnRow[] crs, ColumnRow ccr);

    <T> T getAttributeTarget(String targetName);

    ColumnRow getRelativeColumnRow(ColumnRow cr);

    Object resolveColumnRowRange(ColumnRowRange cr_range, ColumnRow ccr);

    Rectangle deleteData(ColumnRow cr) throws WriteException;


    void unDeleteData(ColumnRow cr) throws WriteException;

    CellElementCaseCreator getDefaultCellElementCaseCreator();

    void addCellElement(CellElement ce);

    void addCellElement(CellElement ce, boolean isAdjust);

    void removeAllCellElements();

    void addFloatElement(FloatElement floatElement);

    void bringFloatElementForward(FloatElement floatElement);

    void bringFloatElementToFront(FloatElement floatElement);

    void insertColumn(int column);

    void insertRow(int row);

    void merge(int column, int row, int column_span, int row_span);

    void removeAllFloatElements();

    boolean removeCellElement(CellElement expanded);

    CellElement removeCellElement(int column, int row);

    void removeColumn(int index);

    FloatElement removeFloatElement(String floatEname);

    boolean removeFloatElement(FloatElement flo);

    void removeRow(int index);

    void sendFloatElementBackward(FloatElement floatElement);

    void sendFloatElementToBack(FloatElement floatElement);

    /**
     * These WriteCellElement overloads sit beside the CellElement ones. Java picks between them by
     * the static type of the argument, so a WriteCellElement held in a CellElement variable goes
     * to the CellElement form.
     */
    void addCellElement(WriteCellElement ce);

    boolean removeCellElement(WriteCellElement ce);

    WriteCellElement removeWriteCellElement(int column, int row);

    PageSetProvider generateReportPageSet(PaperSettingProvider ps);

    /**
     * Redeclaring the default method from ResultECReport without a body makes it abstract again,
     * so every implementing class must supply its own version.
     */
    ResultECReport processWidgetAsImage(ResultECReport template);

    /**
     * There are two forms: one returns nothing, the other returns a List and takes an extra
     * boolean.
     */
    void recalculate(Report report, Map prameters);

    List recalculate(Report report, Map prameters, boolean isCalculator);

    void importStashData(JSONObject changeValue, JSONArray iterateAppendIndexArray, JSONArray appendToIndex, JSONArray removeIndexArray, JSONObject useOldFormula);

    /**
     * XML reading and writing are redeclared from XMLable, which is inherited through Report.
     */
    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);

    void shrinkToFitPaper(Calculator calculator);

}
