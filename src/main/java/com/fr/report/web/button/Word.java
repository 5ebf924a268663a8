package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * Toolbar button: exports the report to Word.
 */
public class Word extends Button {

    public Word() {
        super("Word");
    }

    @Override
    public String getXType() {
        // The type key for this button; the label passed to super can differ from it.
        return "word";
    }
}
