// Stand-in for the maker's barcode library: draws a Code 39 barcode (narrow bar = bar width,
// wide bar = three times that, start and stop '*'), with the text under the bars.
package com.fr.code;

import com.fr.code.bar.BarcodeException;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * This stub draws only Code 39. The constructor upper-cases the data and throws BarcodeException
 * for '*' or any character outside the alphabet. draw fills the background, then paints each
 * symbol's bars between '*' start and stop symbols, with a narrow gap between symbols, and centres
 * the text below when it is asked for. The width is the module count times the bar width, rounded
 * up. Empty data draws no bars and no text.
 */
public class BarcodeImpl {

    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
    /** Per character nine elements (bar, space, ...): 1 = wide, 0 = narrow. */
    private static final String[] PATTERNS = {
            "000110100", "100100001", "001100001", "101100000", "000110001", "100110000", "001110000",
            "000100101", "100100100", "001100100", "100001001", "001001001", "101001000", "000011001",
            "100011000", "001011000", "000001101", "100001100", "001001100", "000011100", "100000011",
            "001000011", "101000010", "000010011", "100010010", "001010010", "000000111", "100000110",
            "001000110", "000010110", "110000001", "011000001", "111000000", "010010001", "110010000",
            "011010000", "010000101", "110000100", "011000100", "010101000", "010100010", "010001010",
            "000101010", "010010100"
    };
    private static final int WIDE = 3;

    private final String data;
    private final double barWidth;
    private final double barHeight;
    private final boolean drawingText;
    private Font font = new Font("Dialog", Font.PLAIN, 9);
    private Color foreground = Color.BLACK;
    private Color background = Color.WHITE;

    public BarcodeImpl(String data, double barWidth, double barHeight, boolean drawingText) throws BarcodeException {
        String d = data == null ? "" : data.toUpperCase();
        for (int i = 0; i < d.length(); i++) {
            if (d.charAt(i) == '*' || ALPHABET.indexOf(d.charAt(i)) < 0) {
                throw new BarcodeException("Code 39 cannot encode '" + d.charAt(i) + "'");
            }
        }
        this.data = d;
        this.barWidth = barWidth <= 0 ? 1 : barWidth;
        this.barHeight = barHeight <= 0 ? 50 : barHeight;
        this.drawingText = drawingText;
    }

    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    public void setForeground(Color foreground) {
        if (foreground != null) {
            this.foreground = foreground;
        }
    }

    public void setBackground(Color background) {
        if (background != null) {
            this.background = background;
        }
    }

    private String symbols() {
        return data.length() == 0 ? "" : "*" + data + "*";
    }

    /** Width in modules of the whole symbol (each character plus a narrow gap). */
    private int modules() {
        String s = symbols();
        int total = 0;
        for (int i = 0; i < s.length(); i++) {
            for (char c : PATTERNS[ALPHABET.indexOf(s.charAt(i))].toCharArray()) {
                total += c == '1' ? WIDE : 1;
            }
            total += i < s.length() - 1 ? 1 : 0;
        }
        return total;
    }

    public int getWidth() {
        return (int) Math.ceil(modules() * barWidth);
    }

    public int getHeight() {
        return (int) Math.ceil(barHeight) + (drawingText && data.length() > 0 ? textHeight() : 0);
    }

    private int textHeight() {
        return (int) Math.ceil(font.getSize2D() * 1.3);
    }

    public void draw(Graphics2D g, int x, int y) {
        String s = symbols();
        Color old = g.getColor();
        g.setColor(background);
        g.fillRect(x, y, getWidth(), getHeight());
        g.setColor(foreground);
        double pos = x;
        for (int i = 0; i < s.length(); i++) {
            String pattern = PATTERNS[ALPHABET.indexOf(s.charAt(i))];
            for (int e = 0; e < pattern.length(); e++) {
                double w = (pattern.charAt(e) == '1' ? WIDE : 1) * barWidth;
                if (e % 2 == 0) {
                    g.fill(new Rectangle2D.Double(pos, y, w, barHeight));
                }
                pos += w;
            }
            pos += barWidth;
        }
        if (drawingText && data.length() > 0) {
            Font oldFont = g.getFont();
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            int tx = x + (getWidth() - fm.stringWidth(data)) / 2;
            g.drawString(data, tx, (int) (y + barHeight + fm.getAscent()));
            g.setFont(oldFont);
        }
        g.setColor(old);
    }
}
