/*
 * Holds one rendered chart picture as a base64 string, together with the pixel size it was made
 * for and a key that orders requests. Callers use the size checks to decide whether a new render
 * is needed: sizeDiff compares exactly, and isPixelChanged allows 5 pixels of slack. The state
 * checks tell a real picture apart from the marker strings that ImageUtils puts in place of a
 * missing or failed render.
 */
package com.fr.plugin.chart.vanchart.imgevent;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;

import java.io.Serializable;

public class Base64Image implements Serializable, FCloneable {
    private String base64 = "";
    private int width;
    private int height;
    private static final int TOLERATE_ROCKING_VALUE = 5;
    /**
     * Ordering key of the request that produced base64. It stays 0 for images built by the
     * no-argument constructor or by createDefaultImage.
     */
    private long imageKey = 0;


    public Base64Image() {

    }

    public Base64Image(String base64, int width, int height, long imageKey) {
        this.base64 = base64;
        this.width = width;
        this.height = height;
        this.imageKey = imageKey;
    }

    public long getImageKey() {
        return imageKey;
    }

    public void setImageKey(long imageKey) {
        this.imageKey = imageKey;
    }

    public boolean sizeDiff(int width, int height) {
        return !ComparatorUtils.equals(this.getHeight(), height) || !ComparatorUtils.equals(this.getWidth(), width);
    }

    public boolean isNullImage() {
        return StringUtils.isEmpty(base64) || ComparatorUtils.equals(base64, ImageUtils.SERVER_RENDER_FAULT);
    }

    public String getBase64() {
        return base64;
    }

    /**
     * Only a null string counts here. createDefaultImage never leaves null behind, because it
     * stores the no-service marker instead.
     */
    public boolean isServerStop() {
        return base64 == null;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * True when either side moves more than 5 pixels from the stored size. With a stored width of
     * 100, widths 95 to 105 count as unchanged and 106 counts as changed.
     */
    public boolean isPixelChanged(int width, int height) {
        return !isInTolerateRange(width, this.width, TOLERATE_ROCKING_VALUE) || !isInTolerateRange(height, this.height, TOLERATE_ROCKING_VALUE);
    }

    private boolean isInTolerateRange(int value, int standard, int diffMax) {
        return (standard - diffMax) <= value && value <= (standard + diffMax);
    }

    public Object clone() throws CloneNotSupportedException {
        Base64Image base64Image = (Base64Image) super.clone();
        base64Image.setHeight(getHeight());
        base64Image.setWidth(getWidth());
        base64Image.setBase64(getBase64());

        return base64Image;
    }

    /**
     * Stores the ImageUtils marker for an empty reply: null becomes the no-service marker and an
     * empty string becomes the render-fault marker. imageKey is left unchanged.
     */
    public void createDefaultImage(String base64, int width, int height) {
        this.base64 = ImageUtils.generateDefaultImage(base64);
        this.width = width;
        this.height = height;
    }

}
