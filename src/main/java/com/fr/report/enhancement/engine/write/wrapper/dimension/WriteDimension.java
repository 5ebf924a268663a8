/*
 * Immutable pixel rectangle: left and top give the offset, and width and height give the size. The
 * book wrapper uses it both for cells and for whole blocks.
 */
package com.fr.report.enhancement.engine.write.wrapper.dimension;

/**
 * 位置和大小(像素).
 */
public class WriteDimension {

    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public WriteDimension(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
