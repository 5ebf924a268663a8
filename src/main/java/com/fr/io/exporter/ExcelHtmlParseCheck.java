/*
 * Rejects list and image element types parsed from cell HTML for Excel rich text by throwing
 * UnsupportedOperationException; every other type passes. One shared instance comes from
 * getInstance.
 */
package com.fr.io.exporter;

import com.lowagie.text.Element;

/**
 * Excel的富文本只有带字体的文字: 列表和图片不能表示.
 */
public class ExcelHtmlParseCheck implements HtmlParseCheck {

    private static final ExcelHtmlParseCheck INSTANCE = new ExcelHtmlParseCheck();

    public static ExcelHtmlParseCheck getInstance() {
        return INSTANCE;
    }

    @Override
    public void checkParsedHtmlString(int type, Element element) {
        switch (type) {
            case Element.LIST:
            case Element.JPEG:
            case Element.JPEG2000:
            case Element.IMGRAW:
            case Element.IMGTEMPLATE:
                throw new UnsupportedOperationException("Unsupport element type in Excel rich text: " + type);
            default:
                break;
        }
    }
}
