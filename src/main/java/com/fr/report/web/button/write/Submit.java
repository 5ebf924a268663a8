package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * Toolbar button: verifies and submits the filled-in values.
 */
public class Submit extends Button {

    public Submit() {
        super("Submit");
    }

    @Override
    public String getXType() {
        // The type key for this button; SubmitForcibly submits without verifying.
        return "submit";
    }
}
