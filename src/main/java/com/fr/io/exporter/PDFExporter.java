/*
 * Builds a PDF with iText in which each selected report page becomes one image filling a page of
 * its own size. The workbook entry points generate a page set, delegate to the five-argument
 * export and release the page set in finally; the page-set entry exports every page. The
 * five-argument export sets each page's size before opening the document or starting the next
 * page. It calls afterOpen once, right after the first open, so subclasses can add document-level
 * content.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreator;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ReportRepositoryDeal;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

/**
 * 导出PDF: 每页画成图片放进PDF的一页, 纸张大小与报表页一致.
 */
public class PDFExporter extends AbstractAppExporter<Boolean> implements PDFExporterProcessor {

    /**
     * 报表页的图片按96dpi画出, PDF的单位是1/72英寸
     */
    private static final float IMAGE_TO_PDF = 72f / 96f;

    @Override
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // traverse4Export gives the page set used for writing; it is released even if writing
        // throws.
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    @Override
    public void export(OutputStream out, ResultWorkBook book, PageSetCreator creator, ReportRepositoryDeal repository, int[] indexes) throws Exception {
        // Null indexes means every page, which the workbook-only export handles.
        if (indexes == null) {
            export(out, book);
            return;
        }
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, book, pageSet, repository, indexes);
        } finally {
            pageSet.release();
        }
    }

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // Passes a null book, repository and page selection, so every page is written.
        export(out, null, pageSet, null, null);
    }

    @Override
    public void export(OutputStream out, ResultWorkBook book, PageSetProvider pageSet, ReportRepositoryDeal repository, int[] pageIndexes) throws Exception {
        Document doc = new Document();
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        boolean opened = false;
        for (int i = 0; i < pageSet.size(); i++) {
            // pageIndexes holds zero-based positions in the page set; e.g. {0, 2} writes the first
            // and third pages.
            if (pageIndexes != null && !ArrayUtils.contains(pageIndexes, i)) {
                continue;
            }
            ReportPageProvider page = pageSet.getPage(i);
            // A null page ends the loop, so later pages are not written even when selected.
            if (page == null) {
                break;
            }
            Image image = Image.getInstance(page.toImage(), null);
            // Converts pixels to points; e.g. an 800×1120 image gives a 600×840 page.
            float width = image.getWidth() * IMAGE_TO_PDF;
            float height = image.getHeight() * IMAGE_TO_PDF;
            // Size and margins are set first because iText applies them to the page begun by the
            // following open or newPage.
            doc.setPageSize(new Rectangle(width, height));
            doc.setMargins(0, 0, 0, 0);
            if (!opened) {
                doc.open();
                afterOpen(writer);
                opened = true;
            } else {
                doc.newPage();
            }
            // The image is scaled to the page and anchored at the bottom-left origin, so it fills
            // the page.
            image.scaleAbsolute(width, height);
            image.setAbsolutePosition(0, 0);
            doc.add(image);
        }
        if (!opened) {
            // 没有页时也输出一个空白页, 否则不是合法的PDF
            doc.open();
            doc.add(new com.lowagie.text.Paragraph(" "));
        }
        doc.close();
    }

    /**
     * 文档打开后的处理, 打印用的PDF在这里加入打印脚本
     */
    protected void afterOpen(PdfWriter writer) {
    }
}
