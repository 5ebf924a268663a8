package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * Toolbar button: appends a row to the selected cell's block.
 */
public class AppendColumnRow extends Button {

    public AppendColumnRow() {
        super("Append Row");
    }

    @Override
    public String getXType() {
        // The type key for this toolbar button; the cell button AppendRowButton has its own key.
        return "appendcolumnrow";
    }
}
