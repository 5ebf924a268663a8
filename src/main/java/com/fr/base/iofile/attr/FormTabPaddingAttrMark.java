package com.fr.base.iofile.attr;

/**
 * The padding of a form's tab layouts.
 */
public class FormTabPaddingAttrMark extends PaddingAttrMarkBase {

    public static final String XML_TAG = "FormTabPaddingAttrMark";

    /**
     * Relies on the implicit public no-arg constructor, which the manager needs to make copies.
     */
    public String xmlTag() {
        return XML_TAG;
    }
}
