/*
 * Copies the four border line styles and colours out of a style once, at construction, for the
 * fill-in front end; every later read goes only to these fields.
 */
package com.fr.report.enhancement.engine.write.wrapper.border;

import com.fr.base.Style;

import java.awt.Color;

/**
 * 格子四边的线型和颜色.
 */
public class WriteBorder {

    /**
     * Each side's value is the style's line style code, copied unchanged.
     */
    private final int leftBorder;
    private final int rightBorder;
    private final int topBorder;
    private final int bottomBorder;
    private final Color leftBorderColor;
    private final Color rightBorderColor;
    private final Color topBorderColor;
    private final Color bottomBorderColor;

    public WriteBorder(Style style) {
        // A null style reads from Style.DEFAULT_STYLE, so a cell without a style still gets a
        // value for every side.
        Style s = style == null ? Style.DEFAULT_STYLE : style;
        this.leftBorder = s.getBorderLeft();
        this.rightBorder = s.getBorderRight();
        this.topBorder = s.getBorderTop();
        this.bottomBorder = s.getBorderBottom();
        this.leftBorderColor = s.getBorderLeftColor();
        this.rightBorderColor = s.getBorderRightColor();
        this.topBorderColor = s.getBorderTopColor();
        this.bottomBorderColor = s.getBorderBottomColor();
    }

    public int getLeftBorder() {
        return leftBorder;
    }

    public int getRightBorder() {
        return rightBorder;
    }

    public int getTopBorder() {
        return topBorder;
    }

    public int getBottomBorder() {
        return bottomBorder;
    }

    public Color getLeftBorderColor() {
        return leftBorderColor;
    }

    public Color getRightBorderColor() {
        return rightBorderColor;
    }

    public Color getTopBorderColor() {
        return topBorderColor;
    }

    public Color getBottomBorderColor() {
        return bottomBorderColor;
    }
}
