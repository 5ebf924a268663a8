/*
 * Drop-down tree editor, reported to the web side as type "treecombobox".
 */
package com.fr.form.ui;

/**
 * 下拉树.
 */
public class TreeComboBoxEditor extends TreeEditor {

    @Override
    public String getXType() {
        return "treecombobox";
    }
}
