// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text;

import java.awt.Color;

/**
 * An iText font that also knows the name of the font it is drawn with.
 */
public class Font extends com.lowagie.text.Font {

    private final String fontName;

    public Font(String fontName, float size, int style, Color color) {
        super(UNDEFINED, size, style, color);
        this.fontName = fontName;
    }

    /** A copy of a font; an iText font is named by its family. */
    public Font(com.lowagie.text.Font font) {
        super(font);
        this.fontName = font instanceof Font ? ((Font) font).fontName : null;
    }

    public String getFontName() {
        return fontName != null ? fontName : getFamilyname();
    }
}
