package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * Toolbar button: submits the filled-in values without verifying them.
 */
public class SubmitForcibly extends Button {

    public SubmitForcibly() {
        super("Submit Forcibly");
    }

    @Override
    public String getXType() {
        // The type key for this button; this button submits without verifying the values.
        return "submitforcibly";
    }
}
