package com.fr.main.workbook;
import com.fr.report.ResultWorkBookProvider;
import com.fr.main.FineBook;

import com.fr.base.TableData;
import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.stable.xml.XMLVersion;

import com.fr.io.attr.ReportExportAttr;
import com.fr.page.PageSetChainProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.web.attr.ReportWebAttr;
import java.util.List;

public interface ResultWorkBook extends FineBook, ResultWorkBookProvider {

    int getReportCount();

    ResultReport getResultReport(int i);

    String getReportName(int i);

    PageSetChainProvider generateReportPageSet(List list);

    PageSetChainProvider generateReportPageSet(List list, int i, int i2);

    Object parseToJSONArray();

    void addReport(String string, PageRWorkSheet pageRWorkSheet);

    PageSetChainProvider generateReportPageSet(Object object);

    void setReportExportAttr(ReportExportAttr reportExportAttr);

    void setReportWebAttr(ReportWebAttr reportWebAttr);

    void setReportName(int i, String string);

    Report getReport(int i);

    ReportExportAttr getReportExportAttr();

    void putTableData(String string, TableData tableData);

    void setXMLVersion(XMLVersion xMLVersion);

    void setReportMobileAttr(ElementCaseMobileAttr elementCaseMobileAttr);

    void addAttrMark(Object object);

    void addAttrMark(WatermarkAttr watermarkAttr);

    Object clone() throws CloneNotSupportedException;
}
