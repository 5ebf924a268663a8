// Stand-in for the maker's stable library (com.fr.stable.GraphDrawHelper): written from this project's callers.
package com.fr.stable;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

/** Draws text with the character widths of a measure (so that screen text matches PDF text). */
public class GraphDrawHelper {

    private GraphDrawHelper() {
    }

    public static void drawString(Graphics g, String text, double x, double y, FontMeasureAction measure) {
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Font font = g2.getFont();
        if (measure == null) {
            g2.drawString(text, (float) x, (float) y);
            return;
        }
        double cx = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            g2.drawString(String.valueOf(c), (float) cx, (float) y);
            cx += measure.charWidth(font, c);
        }
    }
}
