/*
 * Toolbar button with the label Print and the client type "print".
 */
package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: prints the report.
 */
public class Print extends Button {

    public Print() {
        super("Print");
    }

    @Override
    public String getXType() {
        return "print";
    }
}
