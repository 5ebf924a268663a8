// Stand-in for the maker's general library: an image together with its file suffix (png, jpg ...).
package com.fr.general;

import java.awt.Image;
import java.io.Serializable;

public class ImageWithSuffix implements Serializable {

    private final transient Image image;
    private final String suffix;

    public ImageWithSuffix(Image image, String suffix) {
        this.image = image;
        this.suffix = suffix;
    }

    public static ImageWithSuffix build(Image image) {
        return new ImageWithSuffix(image, "png");
    }

    public Image getFineImage() {
        return image;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth(null);
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight(null);
    }
}
