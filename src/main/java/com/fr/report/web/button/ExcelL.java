package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: exports a large report to Excel page by page without formats.
 */
public class ExcelL extends Button {

    public ExcelL() {
        super("Excel (Large Data)");
    }

    @Override
    public String getXType() {
        // The type key for this button; the key is lowercase, while the class name ends in a
        // capital L.
        return "excell";
    }
}
