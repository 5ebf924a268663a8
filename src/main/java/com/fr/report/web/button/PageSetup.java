package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: opens the page setup dialog.
 */
public class PageSetup extends Button {

    public PageSetup() {
        super("Page Setup");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "pagesetup";
    }
}
