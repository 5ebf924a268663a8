/*
 * Extends the PDF export with a document-level JavaScript that prints the file when it is opened.
 * afterOpen builds the script from the export type and the needle-printer flag.
 */
package com.fr.io.exporter;

import com.lowagie.text.pdf.PdfWriter;

/**
 * 打印用的PDF: 打开时弹出打印对话框; 嵌入页面打印时直接打印.
 */
public class PDFExporterForPrint extends PDFExporter {

    private final PDFExportType type;
    private boolean needOptimizeForNeedlePrinter = false;

    public PDFExporterForPrint(PDFExportType type) {
        // A null type defaults to PRINT.
        this.type = type == null ? PDFExportType.PRINT : type;
    }

    public PDFExportType getType() {
        return type;
    }

    public boolean isNeedOptimizeForNeedlePrinter() {
        return needOptimizeForNeedlePrinter;
    }

    /**
     * 针式打印机: 不缩放到纸张, 按实际大小打印
     */
    public void setNeedOptimizeForNeedlePrinter(boolean needOptimizeForNeedlePrinter) {
        this.needOptimizeForNeedlePrinter = needOptimizeForNeedlePrinter;
    }

    @Override
    protected void afterOpen(PdfWriter writer) {
        // The script reads the viewer's print parameters, adjusts them and passes them to print.
        StringBuilder js = new StringBuilder("var pp = this.getPrintParams();");
        if (needOptimizeForNeedlePrinter) {
            js.append("pp.pageHandling = pp.constants.handling.none;");
        }
        if (type == PDFExportType.EMBED_PRINT) {
            // Only EMBED_PRINT sets the automatic interaction level; PRINT leaves that parameter
            // as the viewer supplies it.
            js.append("pp.interactive = pp.constants.interactionLevel.automatic;");
        }
        js.append("this.print(pp);");
        writer.addJavaScript(js.toString());
    }
}
