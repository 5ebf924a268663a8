// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

import com.fr.third.v2.lowagie.text.Font;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

/**
 * The font of a laid-out chunk. Widths and heights are measured with the AWT font the text is drawn with.
 */
public class PdfFont {

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final Font oriFont;
    private final java.awt.Font awtFont;

    public PdfFont(Font oriFont) {
        this.oriFont = oriFont;
        int style = oriFont.getStyle() == Font.UNDEFINED ? Font.NORMAL : oriFont.getStyle() & (Font.BOLD | Font.ITALIC);
        this.awtFont = new java.awt.Font(oriFont.getFontName(), style, 1).deriveFont(oriFont.getSize());
    }

    public Font getOriFont() {
        return oriFont;
    }

    public float width(char c) {
        return width(String.valueOf(c));
    }

    public float width(String string) {
        // AWT metrics here; iText measures with the PDF base font's glyph widths.
        return (float) awtFont.getStringBounds(string, FRC).getWidth();
    }

    /** Ascent, descent and leading. */
    float height() {
        LineMetrics metrics = awtFont.getLineMetrics("Mg", FRC);
        return metrics.getAscent() + metrics.getDescent() + metrics.getLeading();
    }
}
