package com.fr.main;

import com.fr.base.Parameter;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.fit.ReportFitAttr;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLable;
import com.fr.web.attr.ReportWebAttr;

import java.util.Map;

/**
 * A template workbook: named template reports, table data and attributes, read from and written
 * to XML, and executed by an actor into a result workbook.
 */
public interface TemplateWorkBook extends FineBook, XMLable {

    /**
     * In WorkBook this runs the three-argument execute with the flag -1.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor);

    ResultWorkBook execute(Map parameterMap, Actor actor, int exeFlag);

    /**
     * WorkBook calls this on the same map before the actor runs, so the executor sees whatever it
     * adds.
     */
    void apply4Parameters(Map<String, Object> parameterMap);

    Parameter[] getParameters();

    /**
     * Takes the next free name sheetN, with N counted from the report count plus one.
     */
    void addReport(TemplateReport report);

    void addReport(String reportName, TemplateReport report);

    TemplateReport getTemplateReport(int index);

    /**
     * The report at the index when it is a worksheet, else null.
     */
    WorkSheet getTemplateElementCaseReport(int index);

    /**
     * In WorkBook this is false for an index out of range and for a report that is not an element
     * case.
     */
    boolean isElementCaseBook(int index);

    int getReportIndex(TemplateReport report);

    void setReport(int index, TemplateReport report);

    void setReport(int index, String reportName, TemplateReport report);

    void setReportName(int index, String reportName);

    /**
     * Does nothing when no report has the name. Only the first report with that name is removed.
     */
    void removeReport(String reportName);

    void removeReport(int index);

    void removeReports();

    ReportParameterAttr getReportParameterAttr();

    void setReportParameterAttr(ReportParameterAttr attr);

    ReportExportAttr getReportExportAttr();

    void setReportExportAttr(ReportExportAttr attr);

    void setReportFitAttr(ReportFitAttr attr);

    void setReportWebAttr(ReportWebAttr attr);
}
