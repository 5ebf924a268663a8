// Stand-in for the maker's PDF layout library: the content laid out in a table cell, drawn
// to a graphics and written as HTML.
package com.fr;

import java.awt.Graphics2D;

public interface Container {

    float getHeight();

    void draw(Graphics2D g, String viewID) throws Exception;

    /** The HTML of the content between the two heights. */
    String getHtmlContent(double startY, double endY);
}
