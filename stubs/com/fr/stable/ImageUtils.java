// Stand-in for the maker's stable library (com.fr.stable.ImageUtils): written from this project's callers.
package com.fr.stable;

import java.awt.Image;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/** Writes images in a format (png, jpg, gif ...). */
public class ImageUtils {

    private ImageUtils() {
    }

    public static void writeImage(Image image, String format, OutputStream out) {
        if (image == null) {
            return;
        }
        java.awt.image.BufferedImage bi = CoreGraphHelper.toBufferedImage(image);
        if (("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format)) && bi.getColorModel().hasAlpha()) {
            java.awt.image.BufferedImage rgb = CoreGraphHelper.createBufferedImage(bi.getWidth(), bi.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = rgb.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
            g.drawImage(bi, 0, 0, null);
            g.dispose();
            bi = rgb;
        }
        try {
            if (!ImageIO.write(bi, format, out)) {
                throw new IOException("no writer for image format " + format);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
