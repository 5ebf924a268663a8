// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.html;

/**
 * The four sides of a CSS padding or margin.
 */
public class IndentAttribute {

    private final float top;
    private final float right;
    private final float bottom;
    private final float left;

    public IndentAttribute() {
        this(0f, 0f, 0f, 0f);
    }

    public IndentAttribute(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }
}
