package com.fr.main;

import com.fr.web.ImportJsCssProvider;

import com.fr.base.io.AttrMark;
import com.fr.data.TableDataSource;
import com.fr.report.fit.ReportFitAttr;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.web.attr.ReportWebAttr;

import java.util.Iterator;

/**
 * A book of reports, template or result: its reports by index and name, its table data and its
 * web, fit and mobile attributes, and the extra attributes kept by their XML tag.
 */
public interface FineBook extends TableDataSource, AttrMark, ImportJsCssProvider {

    int getReportCount();

    String getReportName(int index);

    /**
     * In WorkBook, an index out of range gives null here, while getReportName throws for the same
     * index.
     */
    Report getReport(int index);

    /**
     * The report at the index when it is an element case report, else null.
     */
    ECReport getElementCaseReport(int index);

    /**
     * True when every report of the book is an element case report.
     */
    boolean isElementCaseBook();

    ReportWebAttr getReportWebAttr();

    ReportFitAttr getReportFitAttr();

    ElementCaseMobileAttr getReportMobileAttr();

    void setReportMobileAttr(ElementCaseMobileAttr mobileAttr);

    String[] getJSImport();

    String[] getCSSImport();

    Iterator<String> getAllMarkName();

    /**
     * Declared here so that a book can be copied through this interface. The copy is of the
     * implementing book.
     */
    Object clone() throws CloneNotSupportedException;
}
