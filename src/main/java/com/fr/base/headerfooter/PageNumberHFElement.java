package com.fr.base.headerfooter;

/**
 * The current page's number; its text is set for each page.
 */
public class PageNumberHFElement extends TextHFElement {

    public PageNumberHFElement() {
        super("1");
    }
}
