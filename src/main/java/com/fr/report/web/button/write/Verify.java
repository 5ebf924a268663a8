package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * Toolbar button: verifies the filled-in values.
 */
public class Verify extends Button {

    public Verify() {
        super("Verify");
    }

    @Override
    public String getXType() {
        // The type key for this button; it only verifies and does not submit.
        return "verify";
    }
}
