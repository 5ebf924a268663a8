package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: menu of the export formats.
 */
public class Export extends Button {

    public Export() {
        super("Export");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "export";
    }
}
