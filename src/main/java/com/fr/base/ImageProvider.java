package com.fr.base;

import java.awt.image.BufferedImage;

/**
 * Something that holds an image (cell images, chart pictures).
 */
public interface ImageProvider {

    /**
     * A BufferedImage, so callers can read its pixels directly.
     */
    BufferedImage getImage();
}
