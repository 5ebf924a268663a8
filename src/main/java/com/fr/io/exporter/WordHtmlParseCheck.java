/*
 * Rejects image element types parsed from cell HTML for Word paragraphs by throwing
 * UnsupportedOperationException; lists and all other types pass. One shared instance comes from
 * getInstance.
 */
package com.fr.io.exporter;

import com.lowagie.text.Element;

/**
 * Word的段落由文字块组成: 图片不能作为文字块放进段落.
 */
public class WordHtmlParseCheck implements HtmlParseCheck {

    private static final WordHtmlParseCheck INSTANCE = new WordHtmlParseCheck();

    public static WordHtmlParseCheck getInstance() {
        return INSTANCE;
    }

    @Override
    public void checkParsedHtmlString(int type, Element element) {
        switch (type) {
            case Element.JPEG:
            case Element.JPEG2000:
            case Element.IMGRAW:
            case Element.IMGTEMPLATE:
                throw new UnsupportedOperationException("Unsupport element type in Word paragraph: " + type);
            default:
                break;
        }
    }
}
