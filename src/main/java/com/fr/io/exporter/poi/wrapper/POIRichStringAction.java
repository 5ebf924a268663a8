/*
 * Wraps a POI rich text string and applies fonts to character ranges of it.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.RichTextString;

/**
 * 导出用的富文本.
 */
public class POIRichStringAction {

    private final RichTextString richString;

    public POIRichStringAction(RichTextString richString) {
        this.richString = richString;
    }

    public RichTextString getRichString() {
        return richString;
    }

    public void applyFont(int start, int end, POIFontAction font) {
        // A null font or an empty or reversed range is skipped without error; for example, start 3
        // and end 3 change nothing.
        if (font != null && start < end) {
            richString.applyFont(start, end, font.getFont());
        }
    }
}
