package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * Toolbar button: goes to the next page.
 */
public class Next extends Button {

    public Next() {
        super("Next");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "next";
    }
}
