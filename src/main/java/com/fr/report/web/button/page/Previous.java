package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * Toolbar button: goes to the previous page.
 */
public class Previous extends Button {

    public Previous() {
        super("Previous");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "previous";
    }
}
