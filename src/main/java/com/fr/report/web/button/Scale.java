package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: zooms the report.
 */
public class Scale extends Button {

    public Scale() {
        super("Scale");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "scale";
    }
}
