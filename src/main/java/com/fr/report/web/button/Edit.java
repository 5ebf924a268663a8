package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: opens the report for editing.
 */
public class Edit extends Button {

    public Edit() {
        super("Edit");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "edit";
    }
}
