/*
 * Wraps a sheet's POI print setup and passes paper size, orientation, print order, header and
 * footer margins and scale straight to it.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.PrintSetup;

/**
 * sheet的打印设置.
 */
public class POIPrintSetupAction {

    private final PrintSetup printSetup;

    /**
     * The wrapped setup is the sheet's own, so changes apply to that sheet even after this wrapper
     * is dropped.
     */
    public POIPrintSetupAction(PrintSetup printSetup) {
        this.printSetup = printSetup;
    }

    public void setPaperSize(short size) {
        printSetup.setPaperSize(size);
    }

    public void setLandscape(boolean landscape) {
        printSetup.setLandscape(landscape);
    }

    public void setLeftToRight(boolean leftToRight) {
        printSetup.setLeftToRight(leftToRight);
    }

    public void setHeaderMargin(double margin) {
        printSetup.setHeaderMargin(margin);
    }

    public void setFooterMargin(double margin) {
        printSetup.setFooterMargin(margin);
    }

    public void setScale(short scale) {
        printSetup.setScale(scale);
    }
}
