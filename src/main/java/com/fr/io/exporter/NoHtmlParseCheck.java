/*
 * Accepts every parsed HTML element: checkParsedHtmlString does nothing, so no type raises an
 * exception. One shared instance comes from getInstance.
 */
package com.fr.io.exporter;

import com.lowagie.text.Element;

/**
 * 不限制: 解析出的元素都可以使用.
 */
public class NoHtmlParseCheck implements HtmlParseCheck {

    private static final NoHtmlParseCheck INSTANCE = new NoHtmlParseCheck();

    public static NoHtmlParseCheck getInstance() {
        return INSTANCE;
    }

    @Override
    public void checkParsedHtmlString(int type, Element element) {
    }
}
