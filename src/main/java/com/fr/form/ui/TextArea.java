/*
 * Multi-line text editor, reported to the web side as type "textarea".
 */
package com.fr.form.ui;

/**
 * 多行文本框.
 */
public class TextArea extends TextEditor {

    @Override
    public String getXType() {
        return "textarea";
    }
}
