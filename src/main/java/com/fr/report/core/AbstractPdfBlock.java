package com.fr.report.core;
import java.awt.Graphics2D;
import com.fr.base.Style;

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

    public Object padding;

    public Object margin;
}
