/*
 * Workbook of write-mode reports that turns their edited state into JSON. For each report in index
 * order, parseToJSONArray walks the cells once and keeps only BCE_WRITE cells. It collects
 * displayed text by cell name (cvs), cells whose value was a ResultFormula (cvst), inserted rows
 * (irs) and deleted rows (drs), then adds the row state from the report's box case (rs).
 */
package com.fr.write.main;

import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.write.core.cal.BCE_WRITE;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class WriteRWorkBook extends AbstractResWorkBook implements WriteWorkBook{

    public WriteRWorkBook(Map reportNameMap) {
        super(reportNameMap);
    }

    public void addReport(String reportName, Report report) {
        // report为null时不添加
        if (report == null) {
            return;
        }
        super.addReport(reportName, report);
    }

    public WriteECReport getWriteReport(int reportIndex){
        // Every report added must be a WriteECReport, or this cast fails.
        return (WriteECReport)super.getReport(reportIndex);
    }

    public boolean isElementCaseBook() {
        return true;
    }

    /**
     * Export, stream reading, tag and XML output all throw UnsupportedOperationException, so
     * callers must not use this workbook for them.
     */
    public boolean export(OutputStream out) {
        throw new UnsupportedOperationException();
    }

    public void readStream(InputStream io) throws Exception {
        throw new UnsupportedOperationException();
    }

    public String openTag() {
        throw new UnsupportedOperationException();
    }

    public void mainContentWriteXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }


    public JSONArray parseToJSONArray() throws JSONException{
        JSONArray jsonArray = JSONArray.create();
        int c = this.getReportCount();
        for (int i=0;i<c;i++){
            JSONObject cvs = JSONObject.create();
            JSONArray irs = JSONArray.create();
            JSONArray drs = JSONArray.create();
            JSONObject cvst = JSONObject.create();
            WriteECReport ec = this.getWriteReport(i);
            ReportContext2 se = ((CalculatableResWorkSheet)ec).getSE();
            Iterator it = ec.cellIterator();
            while(it.hasNext()){
                CellElement ce = (CellElement)it.next ();
                if (!(ce instanceof BCE_WRITE)){
                    continue;
                }
                BCE_WRITE ece = (BCE_WRITE)ce;
                ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

                Object v = ce.getValue();

                // A ResultFormula is replaced by its computed result before formatting, and its
                // cell name is marked true in cvst.
                if (v instanceof ResultFormula){
                    v = ((ResultFormula)v).getResult();
                    cvst.put(cr.toString(), true);
                }

                Style style = ce.getStyle();
                // The value is formatted with the cell style's format, so cvs holds displayed text
                // rather than raw values.
                cvs.put(cr.toString (), Style.valueToText (v,style.getFormat ()));

                // A row is considered only if it is greater than the last row in irs. This relies
                // on the iterator giving rows in ascending order, and it keeps each row from being
                // listed twice. Deleted rows are also checked against the last row in drs.
                if (irs.length()<=0||ce.getRow()>irs.getInt(irs.length()-1)){
                    // For example, two new-insert cells in row 4 give irs [4], because the second
                    // one fails the guard above. A row that is both inserted and deleted still
                    // reaches the deletion check on the same cell.
                    if (ece.isNewInsert()){
                        irs.put(ce.getRow());
                    }

                    if (ece.isDel()&&(drs.length()<=0||ce.getRow()>drs.getInt(drs.length()-1))){
                        drs.put(ce.getRow ());
                    }
                }
            }
            JSONObject jo = new JSONObject();
            jo.put("cvs",cvs);
            jo.put("irs",irs);
            jo.put("drs",drs);
            jo.put("cvst",cvst);
            // rs comes from the box case of the report's calculation context.
            jo.put("rs",se.getBoxCase().getRowState());
            jsonArray.put(jo);
        }

        return jsonArray;
    }

}
