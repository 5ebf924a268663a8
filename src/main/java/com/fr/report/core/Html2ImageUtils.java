package com.fr.report.core;

import com.fr.base.Style;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import javax.swing.JEditorPane;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML cell content: sizes in pixels turned to points, and the content laid out and painted by
 * Swing's HTML view (the cell's font is the default one).
 */
public class Html2ImageUtils {

    /**
     * Matches a whole or decimal number, optional spaces, then "px" in any case, so "12.5 PX" is
     * rewritten as well.
     */
    private static final Pattern PX = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*px", Pattern.CASE_INSENSITIVE);
    private static final int SCREEN_DPI = 96;

    private Html2ImageUtils() {
    }

    /**
     * Every "Npx" becomes the same length in points (N * 72 / 96 pt).
     */
    public static String convertPx2Pt(String html) {
        // Null in gives null out.
        if (html == null) {
            return null;
        }
        Matcher m = PX.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Points = pixels * 72 / 96. For example 16px gives 12pt and 10px gives 7.5pt.
            double pt = Double.parseDouble(m.group(1)) * 72 / SCREEN_DPI;
            // The replacement is built only from digits, a point and "pt", so it needs no escaping
            // of $ or backslash.
            m.appendReplacement(sb, trim(pt) + "pt");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String trim(double value) {
        // Whole numbers print without ".0": 12.0 gives "12", while 7.5 stays "7.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static JEditorPane pane(String html, Style style) {
        JEditorPane pane = new JEditorPane("text/html", html == null ? "" : html);
        pane.setOpaque(false);
        if (style != null && style.getFRFont() != null) {
            // With this property the pane's font applies to any text whose HTML sets no font of
            // its own.
            pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            pane.setFont(style.getFRFont());
        }
        return pane;
    }

    /**
     * The content painted into an image of the cell's size, scrolled to the window position.
     */
    public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle bound, int windowLeft, int windowTop, Style style) {
        // An empty or negative cell still gets a 1x1 image, because BufferedImage rejects sizes of
        // zero or less.
        int width = Math.max(bound.width, 1);
        int height = Math.max(bound.height, 1);
        JEditorPane pane = pane(html, style);
        // Laying out at the cell width with a huge height first makes the preferred height the
        // wrapped height at that width.
        pane.setSize(width, Short.MAX_VALUE);
        Dimension preferred = pane.getPreferredSize();
        // The pane is at least the cell's height. Taller content runs on below and is reached
        // through windowTop.
        pane.setSize(width, Math.max(height, preferred.height));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Shifts the content so the point at (windowLeft, windowTop) lands on the image's top-left
        // corner.
        g.translate(-windowLeft, -windowTop);
        pane.paint(g);
        g.dispose();
        return image;
    }

    /**
     * The width the content takes on one line, in the unit's measure (from screen pixels).
     */
    public static UNIT getHtmlWidth(String html, UNIT unit, Style style) {
        JEditorPane pane = pane(html, style);
        // No size is set, so this is the unwrapped width. Pixels become FU at 96 per inch.
        return FU.getInstance(pane.getPreferredSize().width * UNIT.FU_PER_INCH / SCREEN_DPI);
    }

    /**
     * The height the content takes when laid out in the given width.
     */
    public static UNIT getHtmlHeight(String html, UNIT width, Style style) {
        JEditorPane pane = pane(html, style);
        // Turns FU into pixels at 96 per inch, never below 1.
        int pixWidth = (int) Math.max(1, width.toFU() * SCREEN_DPI / UNIT.FU_PER_INCH);
        pane.setSize(pixWidth, Short.MAX_VALUE);
        return FU.getInstance(pane.getPreferredSize().height * UNIT.FU_PER_INCH / SCREEN_DPI);
    }

    /**
     * The content to show in the visible rows top..bottom of a cell; HTML is kept whole and the
     * viewer clips it to the cell.
     */
    public static String clipHtmlContent(Object value, Style style, Rectangle bound, int resolution, int top, int bottom) {
        return value == null ? null : value.toString();
    }
}
