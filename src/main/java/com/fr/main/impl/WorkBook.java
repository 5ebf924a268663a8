package com.fr.main.impl;
import com.fr.main.TemplateWorkBook;
import com.fr.main.AbstractImportJsCssProvider;

import com.fr.report.worksheet.WorkSheet;
import com.fr.report.report.Report;
import com.fr.main.parameter.ReportParameterAttr;

import java.io.InputStream;

public class WorkBook extends AbstractImportJsCssProvider implements TemplateWorkBook {

    public static final int KEY = 1;

    public void readStream(InputStream inputStream, boolean b) {
    }

    public int getReportCount() {
        return 0;
    }

    public String getReportName(int i) {
        return null;
    }

    public Report getReport(int i) {
        return null;
    }

    public void readStream(InputStream inputStream) {
    }

    public String getTemplateID() {
        return null;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return null;
    }

    public Object addReport(String string, WorkSheet workSheet) {
        return null;
    }
}
