/*
 * Wraps a sheet's POI header or footer and sets the text of its left, center and right sections,
 * one section per call.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.HeaderFooter;

/**
 * sheet的页眉或页脚.
 */
public class POIHeaderFooterAction {

    private final HeaderFooter headerFooter;

    public POIHeaderFooterAction(HeaderFooter headerFooter) {
        this.headerFooter = headerFooter;
    }

    public void setLeft(String text) {
        headerFooter.setLeft(text);
    }

    public void setCenter(String text) {
        headerFooter.setCenter(text);
    }

    public void setRight(String text) {
        headerFooter.setRight(text);
    }
}
