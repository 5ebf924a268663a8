package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: exports the report to PDF.
 */
public class PDF extends Button {

    public PDF() {
        super("PDF");
    }

    @Override
    public String getXType() {
        // The type key for this button; PDFPrint uses a different key for printing.
        return "pdf";
    }
}
