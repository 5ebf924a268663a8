package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * Toolbar button: shows the value of the selected cell.
 */
public class ShowCellValue extends Button {

    public ShowCellValue() {
        super("Show Cell Value");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "showcellvalue";
    }
}
