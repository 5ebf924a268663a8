/*
 * Holds a template's reports in two lists kept in step, so the name at each index belongs to the
 * report at that index. It reads and writes those reports as XML together with the table data, the
 * parameter attribute and the inherited book attributes. readXML is called once for the root
 * element, which supplies only templateID, and once for each child element, choosing what to build
 * by its tag. execute first puts parameter defaults into the caller's map through WorkBookHelper,
 * then hands the book and that map to the Actor's executor. clone copies each report and re-links
 * it to the copy.
 */
package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AbstractReportBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.fit.ReportFitAttr;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A template book (a .cpt file): named reports, named table data, the parameter panel, web,
 * export, fit and mobile attributes, and the extra attributes kept by their XML tag. Executing it
 * with an actor gives its result book.
 */
public class WorkBook extends AbstractReportBook implements TemplateWorkBook {

    /**
     * Each new book gets a random ID. readXML replaces it when the root element carries a
     * templateID attribute, and writeXML writes it back, so a book that is read and then written
     * keeps its ID.
     */
    private String templateID = UUID.randomUUID().toString();
    /**
     * reportNames and reports change together at the same index in every add, set and remove
     * method, so both lists always have the same length.
     */
    private List<String> reportNames = new ArrayList<String>();
    private List<TemplateReport> reports = new ArrayList<TemplateReport>();
    /**
     * This stays null until it is set or a ReportParameterAttr element is read. WorkBookHelper
     * returns early on a null attribute, and writeParameterXML writes nothing for it.
     */
    private ReportParameterAttr reportParameterAttr;

    public WorkBook() {
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public void readStream(InputStream in) {
        readStream(in, false);
    }

    /**
     * Reads the book from its XML; the flag (only the styles) is not used by this book.
     */
    public void readStream(InputStream in, boolean onlyStyles) {
        // Nothing is cleared before reading, so reports added by readXML come after any the book
        // already holds.
        XMLTools.readInputStreamXML(this, in);
    }

    // ---------------------------------------------------------------- reports

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        // Unlike getReport, a bad index here throws IndexOutOfBoundsException instead of giving
        // null.
        return reportNames.get(index);
    }

    public void setReportName(int index, String reportName) {
        reportNames.set(index, reportName);
    }

    public Report getReport(int index) {
        // An index outside the list gives null rather than throwing. For example, getReport(-1)
        // and getReport(getReportCount()) both return null.
        return index < 0 || index >= reports.size() ? null : reports.get(index);
    }

    public TemplateReport getTemplateReport(int index) {
        return (TemplateReport) getReport(index);
    }

    public ECReport getElementCaseReport(int index) {
        Report report = getReport(index);
        // Returns null both for an index out of range and for a report that is not an ECReport.
        return report instanceof ECReport ? (ECReport) report : null;
    }

    public WorkSheet getTemplateElementCaseReport(int index) {
        Report report = getReport(index);
        return report instanceof WorkSheet ? (WorkSheet) report : null;
    }

    public boolean isElementCaseBook() {
        // A book with no reports gives true, because the loop never runs.
        for (int i = 0; i < reports.size(); i++) {
            if (!isElementCaseBook(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean isElementCaseBook(int index) {
        Report report = getReport(index);
        // An index out of range gives false.
        return report != null && report.isElementCaseReport();
    }

    public int getReportIndex(TemplateReport report) {
        // indexOf compares with the report's equals and returns the first match, or -1 when there
        // is none.
        return reports.indexOf(report);
    }

    /**
     * Adds the report under the next free name "sheet1", "sheet2" ...
     */
    public void addReport(TemplateReport report) {
        // The search starts at count + 1 and moves up past names already taken. For example, a
        // book holding "sheet3" and "x" has count 2, so it tries "sheet3", finds it taken, and
        // uses "sheet4".
        int i = reports.size() + 1;
        while (reportNames.contains("sheet" + i)) {
            i++;
        }
        addReport("sheet" + i, report);
    }

    public void addReport(String reportName, TemplateReport report) {
        // A null report is ignored, so neither list grows and the two stay aligned.
        if (report == null) {
            return;
        }
        reportNames.add(reportName);
        reports.add(report);
        // Links the report back to this book.
        report.setTemplateWorkBook(this);
    }

    public void setReport(int index, TemplateReport report) {
        // Keeps the name already stored at that index.
        setReport(index, reportNames.get(index), report);
    }

    public void setReport(int index, String reportName, TemplateReport report) {
        // List.set needs an existing index, so index == getReportCount() throws instead of
        // appending.
        reportNames.set(index, reportName);
        reports.set(index, report);
        report.setTemplateWorkBook(this);
    }

    public void removeReport(String reportName) {
        // Only the first report with this name is removed. An unknown name does nothing.
        int index = reportNames.indexOf(reportName);
        if (index >= 0) {
            removeReport(index);
        }
    }

    public void removeReport(int index) {
        reportNames.remove(index);
        reports.remove(index);
    }

    public void removeReports() {
        // Only the reports go; the table data and attributes stay.
        reportNames.clear();
        reports.clear();
    }

    // ---------------------------------------------------------------- execution

    public Parameter[] getParameters() {
        return WorkBookHelper.getParameters(reportParameterAttr, getTableDataList());
    }

    public void apply4Parameters(Map<String, Object> parameterMap) {
        // Defaults are written into the given map itself. A null map or a null parameter attribute
        // leaves everything unchanged.
        WorkBookHelper.apply4Parameters(parameterMap, reportParameterAttr);
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        return execute(parameterMap, actor, -1);
    }

    /**
     * Fills the parameter defaults, then runs the reports with the actor.
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor, int exeFlag) {
        // Defaults must be in the map before the executor is created, because that same map object
        // is what the executor receives.
        apply4Parameters(parameterMap);
        return actor.createWorkBookExecutor(this, parameterMap).execute();
    }

    // ---------------------------------------------------------------- attributes

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr attr) {
        this.reportParameterAttr = attr;
    }

    // ---------------------------------------------------------------- XML

    public void readXML(XMLableReader reader) {
        // The root element supplies only templateID. A missing attribute keeps the current ID, and
        // the early return keeps the root from being handled as a child.
        if (!reader.isChildNode()) {
            String id = reader.getAttrAsString("templateID", null);
            if (id != null) {
                templateID = id;
            }
            return;
        }
        String tag = reader.getTagName();
        if ("TableDataMap".equals(tag)) {
            // Each TableData child that has a name and reads as a TableData is stored under that
            // name. Any other entry is skipped without notice.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "TableData".equals(r.getTagName())) {
                        String name = r.getAttrAsString("name", null);
                        Object td = GeneralXMLTools.readXMLable(r);
                        if (name != null && td instanceof TableData) {
                            putTableData(name, (TableData) td);
                        }
                    }
                }
            });
        } else if ("Report".equals(tag)) {
            // A report without a name gets the next free "sheetN" name. A result that is not a
            // TemplateReport is dropped.
            String name = reader.getAttrAsString("name", null);
            Object report = GeneralXMLTools.readXMLable(reader);
            if (report instanceof TemplateReport) {
                if (name == null) {
                    addReport((TemplateReport) report);
                } else {
                    addReport(name, (TemplateReport) report);
                }
            }
        } else if ("ReportParameterAttr".equals(tag)) {
            // Each element builds a new attribute object, so a second element of the same tag
            // replaces the first instead of merging with it.
            ReportParameterAttr attr = new ReportParameterAttr();
            reader.readXMLObject(attr);
            reportParameterAttr = attr;
        } else if ("ReportWebAttr".equals(tag)) {
            ReportWebAttr attr = new ReportWebAttr();
            reader.readXMLObject(attr);
            setReportWebAttr(attr);
        } else if (ReportExportAttr.XML_TAG.equals(tag)) {
            ReportExportAttr attr = new ReportExportAttr();
            reader.readXMLObject(attr);
            setReportExportAttr(attr);
        } else if ("ReportFitAttr".equals(tag)) {
            ReportFitAttr attr = new ReportFitAttr();
            reader.readXMLObject(attr);
            setReportFitAttr(attr);
        } else if ("ElementCaseMobileAttr".equals(tag)) {
            ElementCaseMobileAttr attr = new ElementCaseMobileAttr();
            reader.readXMLObject(attr);
            setReportMobileAttr(attr);
        } else {
            // Any tag not matched above goes to readAttrMark.
            readAttrMark(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WorkBook").attr("templateID", templateID);
        writeContentXML(writer);
        writer.end();
    }

    /**
     * The elements inside the WorkBook element.
     */
    protected void writeContentXML(XMLPrintWriter writer) {
        // readXML dispatches by tag, but it appends reports in document order, so the report order
        // written here is the index order restored on reading.
        writeTableDataXML(writer);
        writeReportsXML(writer);
        writeParameterXML(writer);
        writeAttributesXML(writer);
        writeAttrMarksXML(writer);
    }

    public void writeTableDataXML(XMLPrintWriter writer) {
        // The two lists are read as parallel: the name at i belongs to the table data at i.
        List<String> tableDataNameList = getTableDataNameList();
        List<TableData> tableDataList = getTableDataList();
        // Without table data, no TableDataMap element is written.
        if (tableDataList.isEmpty()) {
            return;
        }
        writer.startTAG("TableDataMap");
        for (int i = 0; i < tableDataList.size(); i++) {
            // The class attribute goes next to the name, and readXML rebuilds each entry through
            // GeneralXMLTools.readXMLable.
            writer.startTAG("TableData").attr("name", tableDataNameList.get(i)).classAttr(tableDataList.get(i).getClass());
            tableDataList.get(i).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public void writeReportsXML(XMLPrintWriter writer) {
        for (int i = 0; i < reports.size(); i++) {
            // Writing each report with its name lets readXML restore both the name and the order.
            writer.startTAG("Report").classAttr(reports.get(i).getClass()).attr("name", reportNames.get(i));
            reports.get(i).writeXML(writer);
            writer.end();
        }
    }

    public void writeParameterXML(XMLPrintWriter writer) {
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
    }

    /**
     * The web, export, fit and mobile attributes.
     */
    public void writeAttributesXML(XMLPrintWriter writer) {
        // Each attribute is written only when it is set, and readXML creates only the attributes
        // whose tags are present.
        if (getReportWebAttr() != null) {
            getReportWebAttr().writeXML(writer);
        }
        if (getReportExportAttr() != null) {
            getReportExportAttr().writeXML(writer);
        }
        if (getReportFitAttr() != null) {
            getReportFitAttr().writeXML(writer);
        }
        if (getReportMobileAttr() != null) {
            getReportMobileAttr().writeXML(writer);
        }
    }

    public void writeAttrMarksXML(XMLPrintWriter writer) {
        writeAttrMarks(writer);
    }

    public boolean equals(Object o) {
        if (!(o instanceof WorkBook)) {
            return false;
        }
        WorkBook b = (WorkBook) o;
        // Compares report names, reports, table data names and the parameter attribute. templateID
        // and the web, export, fit and mobile attributes play no part.
        return reportNames.equals(b.reportNames) && reports.equals(b.reports)
                && getTableDataNameList().equals(b.getTableDataNameList())
                && ComparatorUtils.equals(reportParameterAttr, b.reportParameterAttr);
    }

    public int hashCode() {
        // Books equal under equals have equal name lists, so hashing the names alone agrees with
        // equals.
        return reportNames.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone leaves the copy sharing the original's lists, so both lists are replaced
        // before anything is changed.
        WorkBook c = (WorkBook) super.clone();
        c.reportNames = new ArrayList<String>(reportNames);
        c.reports = new ArrayList<TemplateReport>();
        for (TemplateReport r : reports) {
            TemplateReport copy = (TemplateReport) r.clone();
            // Each copied report is pointed at the new book, not at the original.
            copy.setTemplateWorkBook(c);
            c.reports.add(copy);
        }
        // Each entry of the copy's table data list is replaced by a clone of that entry.
        List<TableData> tableDataList = c.getTableDataList();
        for (int i = 0; i < tableDataList.size(); i++) {
            tableDataList.set(i, (TableData) tableDataList.get(i).clone());
        }
        return c;
    }
}
