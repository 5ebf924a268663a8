/*
 * Page-preview content that adds three flags to the toolbars and listeners of WebContent: whether
 * the report is centred, painted as an image, and written with heavy table cells, all kept as
 * attributes of its own element.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The web page of page preview: toolbars, listeners, whether the report sits in the middle,
 * is painted as an image and writes heavy table cells.
 */
public class WebPage extends WebContent {

    private boolean viewAtCenter = false;
    private boolean showAsImage = false;
    private boolean tdHeavy = false;

    public boolean isViewAtCenter() {
        return viewAtCenter;
    }

    public void setViewAtCenter(boolean viewAtCenter) {
        this.viewAtCenter = viewAtCenter;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public boolean isTDHeavy() {
        return tdHeavy;
    }

    public void setTDHeavy(boolean tdHeavy) {
        this.tdHeavy = tdHeavy;
    }

    @Override
    protected void readAttributes(XMLableReader reader) {
        // A missing attribute falls back to false, matching the field defaults, so an element
        // without these attributes reads the same as a new WebPage.
        viewAtCenter = reader.getAttrAsBoolean("isViewAtCenter", false);
        showAsImage = reader.getAttrAsBoolean("isShowAsImage", false);
        tdHeavy = reader.getAttrAsBoolean("isTDHeavy", false);
    }

    @Override
    protected void writeAttributes(XMLPrintWriter writer) {
        // All three flags are written every time, even when false; the attribute names must match
        // those read in readAttributes.
        writer.attr("isViewAtCenter", viewAtCenter).attr("isShowAsImage", showAsImage).attr("isTDHeavy", tdHeavy);
    }
}
