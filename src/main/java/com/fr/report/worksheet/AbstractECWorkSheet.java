/*
 * A sheet that is its own single element case and keeps its page settings, headers and footers in
 * one ReportAttrSet, to which all the settings and header or footer accessors delegate.
 */
package com.fr.report.worksheet;

import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.ReportAttrSet;

import java.util.Collections;
import java.util.Iterator;

/**
 * The common part of template and result sheets: a report made of one element case, with its page
 * settings, headers and footers.
 */
public abstract class AbstractECWorkSheet extends AbstractECReport {

    protected ReportAttrSet reportAttrSet = new ReportAttrSet();

    public Iterator iteratorOfElementCase() {
        // The iterator yields this sheet exactly once, because the sheet itself is its only
        // element case.
        return Collections.singletonList(this).iterator();
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public ReportSettingsProvider getReportSettings() {
        return reportAttrSet.getReportSettings();
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        reportAttrSet.setReportSettings(reportSettings);
    }

    public ReportHFProvider getHeader(int reportPageType) {
        return reportAttrSet.getHeader(reportPageType);
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return reportAttrSet.getFooter(reportPageType);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractECWorkSheet c = (AbstractECWorkSheet) super.clone();
        // super.clone would leave both sheets sharing one attribute set; cloning it gives the copy
        // its own settings, headers and footers to change.
        c.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
        return c;
    }
}
