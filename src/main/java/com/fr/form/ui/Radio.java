/*
 * Radio button: a toggle button with web type "radio" that is equal only to other radios.
 */
package com.fr.form.ui;

/**
 * 单选框.
 */
public class Radio extends ToggleButton {

    @Override
    public String getXType() {
        return "radio";
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof Radio;
    }
}
