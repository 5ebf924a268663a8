/*
 * Password field: a text editor reported to the web side as type "password".
 */
package com.fr.form.ui;

/**
 * 密码框.
 */
public class Password extends TextEditor {

    @Override
    public String getXType() {
        return "password";
    }
}
