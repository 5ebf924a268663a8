package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: exports the report to Excel.
 */
public class Excel extends Button {

    public Excel() {
        super("Excel");
    }

    @Override
    public String getXType() {
        // The type key for this button; the Excel variants differ only by their last letter.
        return "excel";
    }
}
