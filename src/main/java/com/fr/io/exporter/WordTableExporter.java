/*
 * Writes all pages into one RTF document as a single iText table. A first pass collects the
 * clippable pages along with the largest column count and the total row count. The paper settings
 * come from the first such page. A second pass then appends each page's cells below the previous
 * page's rows.
 */
package com.fr.io.exporter;

import com.fr.io.core.ExporterUtils;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.lowagie.text.Document;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Word导出的表格模式: 各页的单元格依次接在同一张表格里, 不按页分开.
 */
public class WordTableExporter extends WordExporter {

    /**
     * 导出为一张连续的表格
     *
     * @param out     流
     * @param pageSet 页面提供者
     * @throws Exception 错误抛出
     */
    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Document doc = new Document();
        RtfWriter2.getInstance(doc, out);

        List<ClippedPageProvider> clipPages = new ArrayList<ClippedPageProvider>();
        ReportPageProvider firstPage = null;
        int columnCount = 0;
        int rowCount = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider pageContext = pageSet.getPage(i);
            // A null page stops collection, while pages that ExporterUtils.support cannot clip are
            // skipped.
            if (pageContext == null) {
                break;
            }
            ClippedPageProvider clipPage = ExporterUtils.support(pageContext);
            if (clipPage == null) {
                continue;
            }
            if (firstPage == null) {
                firstPage = pageContext;
            }
            clipPages.add(clipPage);
            columnCount = Math.max(columnCount, clipPage.getColumnCount());
            rowCount += clipPage.getRowCount();
        }
        // 纸张, 页眉页脚取第一页的设置
        if (firstPage != null) {
            // Runs before open, because iText applies page settings from open onward.
            initPaperSetting(firstPage, doc, 0);
        }
        doc.open();
        if (firstPage != null) {
            // The table is the largest column count by the summed rows, at least 1×1; e.g. pages
            // of 5×10 and 4×8 give 5 columns and 18 rows.
            Table table = new Table(Math.max(1, columnCount), Math.max(1, rowCount));
            // initTable gets the first page that has the largest column count, e.g. the 5-column
            // page above.
            ClippedPageProvider widest = clipPages.get(0);
            for (ClippedPageProvider clipPage : clipPages) {
                if (clipPage.getColumnCount() == columnCount) {
                    widest = clipPage;
                    break;
                }
            }
            initTable(table, firstPage, columnCount, widest, doc);
            int rowOffset = 0;
            for (ClippedPageProvider clipPage : clipPages) {
                // Each page's rows start after all earlier pages' rows, and rowOffset is passed as
                // both offset arguments.
                addToTable(clipPage, table, rowOffset, rowOffset);
                rowOffset += clipPage.getRowCount();
            }
            doc.add(table);
        }
        // With no usable page, an empty document is still opened and closed.
        doc.close();
    }
}
