/*
 * Turns line style codes into pen widths and dash patterns and draws with them, and measures and
 * draws text and images on Java2D graphics. getLineStyleSize feeds getStroke, and drawLine uses
 * getStroke for every style except none and double. drawLine and drawRotatedString save the
 * caller's stroke or transform and restore it, so the Graphics is left as it was found. Text is
 * measured through a font and a render context, or through a shared one-pixel scratch image when
 * only a font is at hand. paintImage places an image in a box by one of the IMAGE_ layout codes,
 * and paintImageMoved is its centred shortcut.
 */
package com.fr.base;

import javax.swing.SwingConstants;
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Drawing helpers: line styles (the Excel border codes 0..13), strokes, lines, images and text.
 */
public class GraphHelper {

    public static final int LINE_NONE = 0;
    public static final int LINE_THIN = 1;
    public static final int LINE_MEDIUM = 2;
    public static final int LINE_DASH = 3;
    public static final int LINE_HAIR = 4;
    public static final int LINE_THICK = 5;
    public static final int LINE_DOUBLE = 6;
    public static final int LINE_DOT = 7;
    public static final int LINE_MEDIUM_DASH = 8;
    public static final int LINE_DASH_DOT = 9;
    public static final int LINE_MEDIUM_DASH_DOT = 10;
    public static final int LINE_DASH_DOT_DOT = 11;
    public static final int LINE_MEDIUM_DASH_DOT_DOT = 12;
    public static final int LINE_SLANTED_DASH_DOT = 13;

    /**
     * These are the image layout codes for paintImage. A code not listed here, such as -1, takes
     * the default branch, which draws the image at its own size and places it by the alignments.
     */
    public static final int IMAGE_TILED = 0;
    public static final int IMAGE_CENTER = 1;
    public static final int IMAGE_EXTEND = 2;
    public static final int IMAGE_DEFAULT = 3;
    public static final int IMAGE_ADJUST = 4;

    /**
     * This image exists only to supply a Graphics2D for font metrics. getFontMetrics makes a new
     * Graphics from it on each call and disposes it afterwards.
     */
    private static final BufferedImage SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private GraphHelper() {
    }

    /**
     * The pen width of a line style in pixels.
     */
    public static int getLineStyleSize(int lineStyle) {
        // Medium, every medium-dash variant and slanted dash-dot are 2 px wide, and thick and
        // double are 3 px. None is 0. Thin, dash, hair, dot, dash-dot, dash-dot-dot and any
        // unknown code are 1 px.
        switch (lineStyle) {
            case LINE_NONE:
                return 0;
            case LINE_MEDIUM:
            case LINE_MEDIUM_DASH:
            case LINE_MEDIUM_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
            case LINE_SLANTED_DASH_DOT:
                return 2;
            case LINE_THICK:
            case LINE_DOUBLE:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Builds a stroke from the style's width and a dash pattern scaled by that width. With butt
     * caps, the dashes are exactly the listed lengths. For LINE_MEDIUM_DASH, w is 2, so the
     * pattern is 8 on and 4 off. For LINE_DOT, w is 1, so it is 1 on and 1 off.
     */
    public static Stroke getStroke(int lineStyle) {
        // LINE_NONE's width of 0 is raised to 1 so the stroke is still usable. Thick and double
        // fall to the default branch and become solid 3 px strokes.
        float w = Math.max(1, getLineStyleSize(lineStyle));
        switch (lineStyle) {
            case LINE_DASH:
            case LINE_MEDIUM_DASH:
                return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * w, 2 * w}, 0);
            case LINE_HAIR:
            case LINE_DOT:
                return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{w, w}, 0);
            case LINE_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT:
            case LINE_SLANTED_DASH_DOT:
                // Dash-dot is one long dash of 4w followed by a dot of w, with a gap of w after
                // each. Slanted dash-dot is drawn the same as medium dash-dot.
                return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * w, w, w, w}, 0);
            case LINE_DASH_DOT_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
                // Dash-dot-dot adds a second dot and a second gap to the same pattern.
                return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * w, w, w, w, w, w}, 0);
            default:
                return new BasicStroke(w);
        }
    }

    public static void setStroke(Graphics2D g, Stroke stroke) {
        g.setStroke(stroke);
    }

    /**
     * Draws with whatever stroke g already holds, at double precision.
     */
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
        ((Graphics2D) g).draw(new Line2D.Double(x1, y1, x2, y2));
    }

    /**
     * Draws a line in a line style; the double style draws two thin lines one pixel apart.
     */
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int lineStyle) {
        // The none style draws nothing and leaves the Graphics untouched.
        if (lineStyle == LINE_NONE) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        // The caller's stroke is saved here and put back at the end. Without that, later drawing
        // on the same Graphics would inherit this style.
        Stroke old = g2.getStroke();
        if (lineStyle == LINE_DOUBLE) {
            g2.setStroke(new BasicStroke(1));
            // A line whose vertical extent is smaller than its horizontal extent counts as
            // horizontal, and its two copies are shifted up and down by 1. Otherwise the copies
            // are shifted left and right; a 45-degree line counts as vertical. For example,
            // (0,0)-(10,0) is drawn at y = -1 and y = 1, two pixels apart.
            boolean horizontal = Math.abs(y2 - y1) < Math.abs(x2 - x1);
            double dx = horizontal ? 0 : 1;
            double dy = horizontal ? 1 : 0;
            g2.draw(new Line2D.Double(x1 - dx, y1 - dy, x2 - dx, y2 - dy));
            g2.draw(new Line2D.Double(x1 + dx, y1 + dy, x2 + dx, y2 + dy));
        } else {
            g2.setStroke(getStroke(lineStyle));
            g2.draw(new Line2D.Double(x1, y1, x2, y2));
        }
        g2.setStroke(old);
    }

    public static void fill(Graphics g, Shape shape) {
        ((Graphics2D) g).fill(shape);
    }

    /**
     * The finally block disposes the throwaway Graphics even when getFontMetrics throws.
     */
    public static FontMetrics getFontMetrics(Font font) {
        Graphics2D g = SCRATCH.createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    /**
     * Null or empty text is 0 wide without asking the font. Any other text takes the width of its
     * logical bounds in the given render context.
     */
    public static double stringWidth(String text, Font font, FontRenderContext context) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        return font.getStringBounds(text, context).getWidth();
    }

    /**
     * The size of the box that holds the text turned by the angle (degrees).
     */
    public static Dimension2D stringDimensionWithRotation(String text, Font font, int rotation, FontRenderContext context) {
        // A null text is measured as an empty string instead of failing.
        Rectangle2D bounds = font.getStringBounds(text == null ? "" : text, context);
        double w = bounds.getWidth();
        double h = bounds.getHeight();
        // The result is the bounding box of the rotated rectangle: width w|cos| + h|sin| and
        // height w|sin| + h|cos|. For example, a 100 x 20 text at 90 degrees has cos 0 and sin 1,
        // which gives 20 x 100. At 0 degrees the bounds are returned unchanged.
        if (rotation != 0) {
            double r = Math.toRadians(rotation);
            double cos = Math.abs(Math.cos(r));
            double sin = Math.abs(Math.sin(r));
            return new DoubleDimension2D(w * cos + h * sin, w * sin + h * cos);
        }
        return new DoubleDimension2D(w, h);
    }

    /**
     * A null text is skipped. The coordinates are passed as floats, so sub-pixel positions are
     * kept.
     */
    public static void drawString(Graphics g, String text, double x, double y) {
        if (text != null) {
            ((Graphics2D) g).drawString(text, (float) x, (float) y);
        }
    }

    /**
     * Draws text turned by the angle (degrees, counter-clockwise) about its start point.
     */
    public static void drawRotatedString(Graphics g, String text, double x, double y, int rotation) {
        // Moves the origin to the start point and rotates about it, so the text is drawn at (0,0)
        // in the turned space. The angle is negated because positive Java2D rotations turn
        // clockwise on screen, where y grows downward.
        Graphics2D g2 = (Graphics2D) g;
        AffineTransform old = g2.getTransform();
        g2.translate(x, y);
        g2.rotate(-Math.toRadians(rotation));
        g2.drawString(text, 0f, 0f);
        // Restores the caller's transform so that later drawing is not turned or shifted.
        g2.setTransform(old);
    }

    /**
     * The hints stay set on g after the call returns.
     */
    public static void applyRenderingHints(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    /**
     * A BufferedImage is returned as the same object. Any other image is drawn onto a new ARGB
     * image.
     */
    public static BufferedImage createBufferedImageFromImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // A width or height reported as -1 (not yet known) or 0 is raised to 1, so the
        // BufferedImage constructor always gets positive sizes.
        int w = Math.max(1, image.getWidth(null));
        int h = Math.max(1, image.getHeight(null));
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /**
     * Draws the image in a width x height box at the origin, laid out as paintImage does, centred.
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout) {
        // Passes -1 sizes so the image's own size is used. The CENTER alignments only matter for
        // layout codes outside the IMAGE_ set.
        paintImage(g, width, height, image, layout, SwingConstants.CENTER, SwingConstants.CENTER, -1, -1);
    }

    /**
     * Paints an image into a width x height area: tiled, stretched (extend), scaled keeping its
     * ratio (adjust), at the top left (default), or at its size placed by the alignments.
     * imageWidth/imageHeight of -1 mean the image's own size.
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int horizontal, int vertical, int imageWidth, int imageHeight) {
        if (image == null) {
            return;
        }
        // Negative sizes fall back to the image's own size. If that size is unknown (-1) or zero,
        // nothing is drawn, which also stops the tiling loops from stepping by zero.
        int iw = imageWidth < 0 ? image.getWidth(null) : imageWidth;
        int ih = imageHeight < 0 ? image.getHeight(null) : imageHeight;
        if (iw <= 0 || ih <= 0) {
            return;
        }
        switch (layout) {
            case IMAGE_TILED:
                // Tiles start at the top left and repeat every iw by ih. The last row and column
                // may run past the box: with a width of 100 and iw of 30, tiles start at 0, 30, 60
                // and 90, and the last one covers 90 to 120.
                for (int x = 0; x < width; x += iw) {
                    for (int y = 0; y < height; y += ih) {
                        g.drawImage(image, x, y, iw, ih, null);
                    }
                }
                return;
            case IMAGE_EXTEND:
                g.drawImage(image, 0, 0, width, height, null);
                return;
            case IMAGE_ADJUST: {
                // Scales by the smaller of the two ratios so the whole image fits, then centres it
                // in the leftover space. For example, a 200 x 100 image in a 100 x 100 box gets
                // scale min(0.5, 1.0) = 0.5 and is drawn 100 x 50 at (0, 25).
                double scale = Math.min(width / (double) iw, height / (double) ih);
                int w = (int) Math.round(iw * scale);
                int h = (int) Math.round(ih * scale);
                g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
                return;
            }
            case IMAGE_DEFAULT:
                g.drawImage(image, 0, 0, iw, ih, null);
                return;
            // Any alignment other than LEFT or RIGHT (or TOP or BOTTOM) centres the image. For a
            // 100-wide box and a 40-wide image, RIGHT gives x = 60 and centre gives x = 30. An
            // image larger than the box gets negative offsets for right, bottom and centre.
            default: {
                int x;
                if (horizontal == SwingConstants.LEFT) {
                    x = 0;
                } else if (horizontal == SwingConstants.RIGHT) {
                    x = width - iw;
                } else {
                    x = (width - iw) / 2;
                }
                int y;
                if (vertical == SwingConstants.TOP) {
                    y = 0;
                } else if (vertical == SwingConstants.BOTTOM) {
                    y = height - ih;
                } else {
                    y = (height - ih) / 2;
                }
                g.drawImage(image, x, y, iw, ih, null);
            }
        }
    }
}
