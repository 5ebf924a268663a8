package com.fr.report.report;

import com.fr.base.DynamicUnitList;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ResultReportProvider;

import java.util.Iterator;

/**
 * The result of executing a template report: its cells and sizes, and the pages it is cut into.
 */
public interface ResultReport extends Report, ResultReportProvider {

    /**
     * No report: what a book gives for an index it has no report at.
     */
    ResultReport EMPTY = null;

    ResultWorkBook getResultWorkBook();

    void setResultWorkBook(ResultWorkBook book);

    ReportPageAttrProvider getReportPageAttr();

    /**
     * The page set depends on the paper setting given, so the same report cuts into different
     * pages on different paper.
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    int getRowCount();

    int getColumnCount();

    DynamicUnitList getRowHeightList_DEC();

    DynamicUnitList getColumnWidthList_DEC();

    Iterator cellIterator();
}
