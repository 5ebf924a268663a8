package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: exports to Excel keeping the original layout.
 */
public class ExcelO extends Button {

    public ExcelO() {
        super("Excel (Original)");
    }

    @Override
    public String getXType() {
        // The type key for this button; the key is lowercase, while the class name ends in a
        // capital O.
        return "excelo";
    }
}
