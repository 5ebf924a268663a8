package com.fr.report.poly;
import com.fr.report.report.TemplateReport;

public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {
}
