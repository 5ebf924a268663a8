package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: sends the report by e-mail.
 */
public class Email extends Button {

    public Email() {
        super("Email");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "email";
    }
}
