package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: prints through the Flash plug-in.
 */
public class FlashPrint extends Button {

    public FlashPrint() {
        super("Flash Print");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "flashprint";
    }
}
