/*
 * Before the ordinary import runs, removes from each sheet the rows above its configured title
 * row, looked up by sheet name. Sheets without a valid setting, or whose report is not an
 * ECReport, are imported unchanged.
 */
package com.fr.io.importer;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.stable.StringUtils;

import java.util.Map;

/**
 * 按用户设置导入Excel: 每个sheet可以指定标题所在的行(从1开始), 标题行以上的内容不导入.
 */
public class CustomizedExcelReportImporter extends ExcelReportImporter {

    @Override
    public void importExcel2Book(WriteWorkBook workbook, FineBook excelBook, TemplateWorkBook templateWorkbook,
                                 Map<String, Object> progressMap, boolean importWidgetOnly) throws Exception {
        // Rows are dropped first so the parent import sees the trimmed sheets.
        dropRowsAboveTitle(excelBook);
        super.importExcel2Book(workbook, excelBook, templateWorkbook, progressMap, importWidgetOnly);
    }

    private void dropRowsAboveTitle(FineBook excelBook) {
        Map<String, String> titleConfig = getExcelTitleConfig();
        if (titleConfig == null || excelBook == null) {
            return;
        }
        for (int i = 0; i < excelBook.getReportCount(); i++) {
            String titleLine = titleConfig.get(excelBook.getReportName(i));
            int titleRow = parseTitleRow(titleLine);
            Report report = excelBook.getReport(i);
            if (titleRow > 1 && report instanceof ECReport) {
                // Removes from the bottom up so earlier indices do not shift: title "3" gives
                // titleRow 3 and removes zero-based rows 1 then 0.
                for (int row = titleRow - 2; row >= 0; row--) {
                    ((ECReport) report).removeRow(row);
                }
            }
        }
    }

    /**
     * "3"或"3-4"(多行标题)取第一行
     */
    private static int parseTitleRow(String titleLine) {
        if (StringUtils.isBlank(titleLine)) {
            return 0;
        }
        try {
            // Only the part before the first dash counts, so "3-4" gives 3; text that is not a
            // number gives 0, which keeps every row.
            return Integer.parseInt(titleLine.trim().split("-")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
