package com.fr.base.headerfooter;

/**
 * The number of pages; its text is set when pages are made.
 */
public class NumberOfPageHFElement extends TextHFElement {

    public NumberOfPageHFElement() {
        super("1");
    }
}
