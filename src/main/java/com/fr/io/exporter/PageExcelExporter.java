/*
 * Exports a result workbook to Excel page by page. It paginates the workbook, hands the page set
 * to the inherited page-set export, and releases the pages even when writing fails.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;
import java.util.List;

/**
 * 分页导出Excel(xls): 结果按纸张分页后, 每页一个sheet.
 */
public class PageExcelExporter extends ExcelExporter {

    public PageExcelExporter() {
        super();
    }

    public PageExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    @Override
    public void export(OutputStream outputStream, ResultWorkBook workBook) throws Exception {
        // Paper settings given at construction take precedence; otherwise they are read from the
        // workbook.
        List paperSettings = paperSettingList == null ? ReportUtils.getPaperSettingListFromWorkBook(workBook) : paperSettingList;
        PageSetProvider pageSet = workBook.generateReportPageSet(paperSettings).traverse4Export();
        try {
            export(outputStream, pageSet);
        } finally {
            pageSet.release();
        }
    }
}
