package com.fr.report.core;
import java.awt.Graphics2D;
import com.fr.base.Style;
import com.fr.third.v2.lowagie.text.html.IndentAttribute;

public abstract class AbstractPdfBlock implements PdfBlock {

    public void draw(Graphics2D g2d, Style style) throws Exception {
    }

    public void calculateHeight() {
    }

    public float getHeight() {
        return 0F;
    }

    public String toHtmlString(double clipTop, double clipHeight) {
        return null;
    }

    /** The block's CSS margin; none until its element gives one. */
    public IndentAttribute getMargin() {
        return margin;
    }

    public IndentAttribute padding = new IndentAttribute();

    public IndentAttribute margin = new IndentAttribute();
}
