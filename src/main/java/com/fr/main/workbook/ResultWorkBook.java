package com.fr.main.workbook;

import com.fr.base.io.IOFile;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.FineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.ResultWorkBookProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLVersion;
import com.fr.web.attr.ReportWebAttr;

import java.util.List;

/**
 * The book that executing a template book gives: its result reports by index and name, the
 * table data and attributes copied from the template, and the pages the reports are cut into.
 */
public interface ResultWorkBook extends FineBook, ResultWorkBookProvider {

    ResultReport getResultReport(int index);

    /**
     * Appends the report, so its index is the number of reports added before it.
     */
    void addReport(String reportName, Report report);

    /**
     * The index must be that of a report already added.
     */
    void setReportName(int index, String reportName);

    void setReportWebAttr(ReportWebAttr attr);

    ReportExportAttr getReportExportAttr();

    void setReportExportAttr(ReportExportAttr attr);

    void setXMLVersion(XMLVersion version);

    /**
     * The pages of every report, each report on the paper at its index (the report's own paper when
     * the list has none for it).
     */
    PageSetChainProvider generateReportPageSet(List paperSettings);

    /**
     * The pages of the reports from start to end (both included).
     */
    PageSetChainProvider generateReportPageSet(List paperSettings, int start, int end);

    /**
     * The values changed in the book's sheets, for the page to keep; a book that takes no input has none.
     */
    default com.fr.json.JSONArray parseToJSONArray() throws com.fr.json.JSONException {
        // WriteWorkBook declares this method again without a body, which removes the default for
        // write books, so they must implement it.
        return com.fr.json.JSONArray.create();
    }
}
