package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: exports to Excel with each page on its own sheet.
 */
public class ExcelS extends Button {

    public ExcelS() {
        super("Excel (Page to Sheet)");
    }

    @Override
    public String getXType() {
        // The type key for this button; the key is lowercase, while the class name ends in a
        // capital S.
        return "excels";
    }
}
