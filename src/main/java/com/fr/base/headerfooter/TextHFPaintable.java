package com.fr.base.headerfooter;

import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Paints a text element at its location in its font and colour.
 */
public class TextHFPaintable extends HFPaintable {

    private final TextHFElement element;

    public TextHFPaintable(TextHFElement element) {
        this.element = element;
    }

    public HFElement getHFElement() {
        return element;
    }

    public void paint(Graphics2D g, int resolution) {
        String text = element.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        FRFont font = element.getFRFont().applyResolutionNP(resolution);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(font.getForeground() == null ? Color.black : font.getForeground());
        FontMetrics fm = g.getFontMetrics(font);
        g.drawString(text, (float) getPaintLocation().getX(), (float) getPaintLocation().getY() + fm.getAscent());
    }
}
