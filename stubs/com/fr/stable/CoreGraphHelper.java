// Stand-in for the maker's stable library (com.fr.stable.CoreGraphHelper): written from this project's callers.
package com.fr.stable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** Image helpers. */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** A new image; sizes below one pixel become one pixel. */
    public static BufferedImage createBufferedImage(int width, int height, int type) {
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), type);
    }

    public static BufferedImage toBufferedImage(Image image) {
        if (image == null || image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        java.awt.MediaTracker tracker = new java.awt.MediaTracker(new java.awt.Canvas());
        tracker.addImage(image, 0);
        try {
            tracker.waitForAll();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        BufferedImage bi = createBufferedImage(image.getWidth(null), image.getHeight(null));
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /** Image layouts (the values of com.fr.base.GraphHelper's IMAGE_ constants). */
    private static final int IMAGE_CENTER = 1;
    private static final int IMAGE_DEFAULT = 3;
    private static final int IMAGE_ADJUST = 4;

    /**
     * The layout to draw the image with in a width x height box: an image drawn at its own size
     * (default or centred) that does not fit the box is shrunk to fit (adjust) instead; other
     * layouts, and images that fit, keep their layout.
     */
    public static int changeImageLayout4Draw(Image image, int layout, int width, int height) {
        if (image == null || (layout != IMAGE_DEFAULT && layout != IMAGE_CENTER)) {
            return layout;
        }
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        return w > width || h > height ? IMAGE_ADJUST : layout;
    }
}
