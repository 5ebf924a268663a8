// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

import java.awt.Color;

/**
 * The CSS border of a table and of its cells: width and colour.
 */
public class BorderStyle {

    private final float borderWidth;
    private final Color borderColor;

    public BorderStyle(float borderWidth, Color borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public Color getBorderColor() {
        return borderColor;
    }
}
