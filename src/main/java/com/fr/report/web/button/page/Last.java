package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * Toolbar button: goes to the last page.
 */
public class Last extends Button {

    public Last() {
        super("Last");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "last";
    }
}
