/*
 * Holds four optional attributes shared by template and result books: web, export, fit and mobile.
 * Each stays null until set. The JS and CSS import lists come from the web attribute, or are empty
 * when it is absent.
 */
package com.fr.main.workbook;

import com.fr.base.io.BaseBook;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.fit.ReportFitAttr;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.stable.ArrayUtils;
import com.fr.web.attr.ReportWebAttr;


/**
 * The common part of template and result books: the web, export, fit and mobile attributes.
 */
public abstract class AbstractReportBook extends BaseBook {

    /**
     * Null until set. WorkBook.readXML sets these from the matching child elements.
     */
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;
    private ReportFitAttr reportFitAttr;
    private ElementCaseMobileAttr reportMobileAttr;

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    public ReportFitAttr getReportFitAttr() {
        return reportFitAttr;
    }

    public void setReportFitAttr(ReportFitAttr reportFitAttr) {
        this.reportFitAttr = reportFitAttr;
    }

    public ElementCaseMobileAttr getReportMobileAttr() {
        return reportMobileAttr;
    }

    public void setReportMobileAttr(ElementCaseMobileAttr reportMobileAttr) {
        this.reportMobileAttr = reportMobileAttr;
    }

    public String[] getJSImport() {
        // With no web attribute the result is an empty array, never null.
        return reportWebAttr != null ? reportWebAttr.getJSImport() : ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getCSSImport() {
        return reportWebAttr != null ? reportWebAttr.getCSSImport() : ArrayUtils.EMPTY_STRING_ARRAY;
    }
}
