package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: shows the print preview.
 */
public class PrintPreview extends Button {

    public PrintPreview() {
        super("Print Preview");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "printpreview";
    }
}
