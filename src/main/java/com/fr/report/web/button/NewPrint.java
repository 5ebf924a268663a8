package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: prints with the print settings dialog.
 */
public class NewPrint extends Button {

    public NewPrint() {
        // Same label as Print, so only the type key tells the two buttons apart.
        super("Print");
    }

    @Override
    public String getXType() {
        // This key differs from that of Print, which shows the same label.
        return "newprint";
    }
}
