package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: prints on a printer of the server.
 */
public class ServerPrint extends Button {

    public ServerPrint() {
        super("Server Print");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "serverprint";
    }
}
