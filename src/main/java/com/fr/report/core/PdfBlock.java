/*
 * A block of content for PDF export that computes and reports its height, gives its margin, paints
 * itself with a cell style and renders as HTML.
 */
package com.fr.report.core;

import com.fr.base.Style;
import com.fr.third.v2.lowagie.text.html.IndentAttribute;
import java.awt.Graphics2D;

public interface PdfBlock {

    void calculateHeight();

    IndentAttribute getMargin();

    void draw(Graphics2D graphics2D, Style style) throws Exception;

    float getHeight();

    Object toHtmlString(double d, double d2);
}
