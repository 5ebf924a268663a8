/*
 * Turns sheets or pages into text tables. Each export opens a UTF-8 writer and calls begin once.
 * It then builds a row/column grid per table, hands that grid to writeTable, and calls end. Book
 * export walks the sheets and skips any that are not ResultECReport. Page export walks the page
 * set and skips pages for which ExporterUtils finds no clipped page.
 */
package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.stable.StringUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按格子的显示文字导出成表格文本(文本, CSV, HTML)的导出器的公共部分: 每张报表(或每页)一个表格.
 */
public abstract class AbstractCellTableExporter extends AbstractAppExporter<Boolean> {

    @Override
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        begin(writer);
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            if (report instanceof ResultECReport) {
                // index is the sheet's position in the book, so skipped sheets leave gaps in it.
                writeTable(writer, book.getReportName(i), grid(((ResultECReport) report).cellIterator()), i);
            }
        }
        end(writer);
        // The writer is flushed but not closed, so the caller's stream stays open; the page export
        // does the same.
        writer.flush();
    }

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        begin(writer);
        for (int i = 0; i < pageSet.size(); i++) {
            ClippedPageProvider page = ExporterUtils.support(pageSet.getPage(i));
            if (page != null) {
                // Pages are named by their 1-based number.
                writeTable(writer, String.valueOf(i + 1), grid(page.cellIterator()), i);
            }
        }
        end(writer);
        writer.flush();
    }

    /**
     * 格子按行列放进表格, 合并的格子只占左上角
     */
    protected static List<List<CellElement>> grid(Iterator cells) {
        List<List<CellElement>> rows = new ArrayList<List<CellElement>>();
        while (cells.hasNext()) {
            CellElement ce = (CellElement) cells.next();
            // Rows and columns grow on demand; e.g. a first cell at row 2, column 3 yields three
            // rows, the last holding [null, null, null, cell]. Rows may differ in length, and rows
            // without cells stay empty.
            while (rows.size() <= ce.getRow()) {
                rows.add(new ArrayList<CellElement>());
            }
            List<CellElement> row = rows.get(ce.getRow());
            while (row.size() <= ce.getColumn()) {
                row.add(null);
            }
            // Only the anchor position is set, so a merged cell leaves the rest of its area null;
            // a second cell at the same spot replaces the first.
            row.set(ce.getColumn(), ce);
        }
        return rows;
    }

    /**
     * 格子显示的文字
     */
    protected static String text(CellElement ce) {
        if (ce == null) {
            return StringUtils.EMPTY;
        }
        // The shown value wins over the raw value, a formula gives way to its result, and null
        // ends as the empty string.
        Object value = ce.getShowValue();
        if (value == null) {
            value = ce.getValue();
        }
        if (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }
        return value == null ? StringUtils.EMPTY : value.toString();
    }

    protected void begin(Writer writer) throws Exception {
    }

    protected void end(Writer writer) throws Exception {
    }

    protected abstract void writeTable(Writer writer, String name, List<List<CellElement>> rows, int index) throws Exception;
}
