package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * Toolbar button: deletes the row of the selected cell.
 */
public class DeleteColumnRow extends Button {

    public DeleteColumnRow() {
        super("Delete Row");
    }

    @Override
    public String getXType() {
        // The type key for this toolbar button; the cell button DeleteRowButton has its own key.
        return "deletecolumnrow";
    }
}
