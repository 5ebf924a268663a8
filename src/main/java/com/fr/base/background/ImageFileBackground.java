package com.fr.base.background;

import java.awt.Image;

/**
 * A picture background made from an image file (map point markers); painted like ImageBackground.
 */
public class ImageFileBackground extends ImageBackground {

    public static final String TYPE = "ImageFileBackground";

    public ImageFileBackground() {
    }

    public ImageFileBackground(Image image) {
        super(image);
    }

    public ImageFileBackground(Image image, int layout) {
        super(image, layout);
    }

    /**
     * Only the type name differs; painting, CSS, JSON and XML are all inherited.
     */
    public String getBackgroundType() {
        return TYPE;
    }
}
