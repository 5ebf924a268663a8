// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text;

/**
 * An image of the HTML text: where it is read from (an address or a data: URL) and the size it is drawn at.
 */
public class Image {

    private final String src;
    private final float scaledWidth;
    private final float scaledHeight;

    public Image(String src, float scaledWidth, float scaledHeight) {
        this.src = src;
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public String getSrcString() {
        return src;
    }

    public float getScaledWidth() {
        return scaledWidth;
    }

    public float getScaledHeight() {
        return scaledHeight;
    }
}
