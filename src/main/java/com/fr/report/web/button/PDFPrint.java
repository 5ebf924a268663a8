package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: prints through a PDF.
 */
public class PDFPrint extends Button {

    public PDFPrint() {
        super("PDF Print");
    }

    @Override
    public String getXType() {
        // The type key for this button; it differs from the key of the PDF export button.
        return "pdfprint";
    }
}
