/*
 * Picks the PDF exporter for a request. The boolean overload maps true to the print type and false
 * to the export type, then defers to the type overload. That overload builds the plain exporter
 * only for the export type.
 */
package com.fr.web.core.reserve;

import com.fr.io.exporter.PDFExportType;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PDFExporterForPrint;
import com.fr.io.exporter.PDFExporterProcessor;

/**
 * The PDF exporter for plain export or for printing.
 */
public class PDFExporterFactory {

    /**
     * A private constructor, because the class is used only through its static methods.
     */
    private PDFExporterFactory() {
    }

    public static PDFExporterProcessor getPDFExporter(boolean isPrint) {
        return getPDFExporter(isPrint ? PDFExportType.PRINT : PDFExportType.EXPORT);
    }

    /**
     * Any type other than EXPORT, such as PRINT, yields a print exporter that keeps the type it
     * was given.
     */
    public static PDFExporterProcessor getPDFExporter(PDFExportType type) {
        if (type == PDFExportType.EXPORT) {
            return new PDFExporter();
        }
        return new PDFExporterForPrint(type);
    }
}
