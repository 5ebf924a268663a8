/*
 * Rule with no regular expression, so any input passes.
 */
package com.fr.form.ui.reg;

/**
 * 不做校验.
 */
public class NoneReg extends RegExp {

    @Override
    public String toRegText() {
        return null;
    }
}
