/*
 * Builds a one-sheet, one-cell result workbook and runs the Word and Excel exporters on it. Each
 * export is expected to throw, with the refusal message somewhere in its cause chain.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.worksheet.PageRWorkSheet;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Exporting a result workbook to Word or Excel reaches the licence check of the shared export
 * helpers, which refuses.
 */
public class ExporterRefusalTest {

    /**
     * Joins the string of each throwable down the cause chain, outer first, so the message matches
     * however deeply it was wrapped; the joined text becomes the failure message.
     */
    static void assertRefused(Throwable t) {
        StringBuilder messages = new StringBuilder();
        for (Throwable c = t; c != null; c = c.getCause()) {
            messages.append(c).append('\n');
        }
        String text = messages.toString();
        assertTrue(text, text.contains("Error to load fine assist"));
    }

    private static PageRWorkBook book() {
        PageRWorkBook book = new PageRWorkBook();
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.addCellElement(new DefaultPageCellElement(0, 0, "value"));
        book.addReport("sheet1", sheet);
        return book;
    }

    @Test
    public void wordExportIsRefused() {
        try {
            new WordExporter().export(new ByteArrayOutputStream(), book());
            fail("the licence check should refuse");
        } catch (Throwable t) {
            assertRefused(t);
        }
    }

    @Test
    public void excelExportIsRefused() {
        try {
            new ExcelExporter().export(new ByteArrayOutputStream(), book());
            fail("the licence check should refuse");
        } catch (Throwable t) {
            assertRefused(t);
        }
    }
}
