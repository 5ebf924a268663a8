package com.fr.report.cell.cellattr.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import com.fr.base.Style;

/**
 * Turns a cell value into a picture of the cell's size, drawn the way the cell shows it.
 */
public class CellUtils {

    /**
     * The value drawn on the style's background.
     */
    public static Object value2ImageWithBackground(Object value, int resolution, Style style, int width, int height) {
        BufferedImage image = createImage(width, height);
        Graphics2D g = image.createGraphics();
        try {
            // The background goes first so the content is painted over it.
            Style.paintBackground(g, style, width, height);
            Style.paintContent(g, value, style, width, height, resolution);
        } finally {
            // Released in finally so the graphics are freed even when painting throws.
            g.dispose();
        }
        return image;
    }

    /**
     * The value drawn on a transparent ground.
     */
    public static Image value2Image(Object value, int resolution, Style style, int width, int height) {
        // Nothing paints a background here, so pixels the content leaves alone stay transparent in
        // the ARGB image.
        BufferedImage image = createImage(width, height);
        Graphics2D g = image.createGraphics();
        try {
            Style.paintContent(g, value, style, width, height, resolution);
        } finally {
            g.dispose();
        }
        return image;
    }

    private static BufferedImage createImage(int width, int height) {
        // Sizes below 1 become 1, since a BufferedImage needs a positive width and height; a
        // zero-sized cell still gives a 1×1 image.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.dispose();
        return image;
    }
}
