package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * Toolbar button: goes to the first page.
 */
public class First extends Button {

    public First() {
        super("First");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "first";
    }
}
