package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * Toolbar button: opens the printer offset dialog.
 */
public class SetPrinterOffset extends Button {

    public SetPrinterOffset() {
        super("Printer Offset");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "setprinteroffset";
    }
}
