package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: prints through the print applet.
 */
public class AppletPrint extends Button {

    public AppletPrint() {
        super("Applet Print");
    }

    @Override
    public String getXType() {
        // The type key for this button; the text passed to super is only the default label.
        return "appletprint";
    }
}
