/*
 * Button group for radios, with web type "radiogroup". It never allows multiple selection and
 * equals only other radio groups.
 */
package com.fr.form.ui;

/**
 * 单选按钮组.
 */
public class RadioGroup extends ButtonGroup {

    @Override
    public String getXType() {
        return "radiogroup";
    }

    @Override
    public boolean supportMultiple() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof RadioGroup;
    }
}
