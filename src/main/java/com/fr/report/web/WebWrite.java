package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The web page of fill-in write: toolbars, listeners, where the sheet tabs sit, whether the
 * report keeps to the left and whether the cell widgets show before a cell is edited.
 */
public class WebWrite extends WebContent {

    /** Sheet tabs at the bottom. */
    public static final int SHEET_BOTTOM = 3;

    /**
     * SHEET_BOTTOM is also the fallback in readAttributes; change both together.
     */
    private int sheetPosition = SHEET_BOTTOM;
    private boolean viewAtLeft = true;
    private boolean showWidgets = true;

    public int getSheetPosition() {
        return sheetPosition;
    }

    public void setSheetPosition(int sheetPosition) {
        this.sheetPosition = sheetPosition;
    }

    public boolean isViewAtLeft() {
        return viewAtLeft;
    }

    public void setViewAtLeft(boolean viewAtLeft) {
        this.viewAtLeft = viewAtLeft;
    }

    public boolean isShowWidgets() {
        return showWidgets;
    }

    public void setShowWidgets(boolean showWidgets) {
        this.showWidgets = showWidgets;
    }

    @Override
    protected void readAttributes(XMLableReader reader) {
        // Each missing attribute falls back to its field initializer: tabs at the bottom, report
        // at the left, widgets shown.
        sheetPosition = reader.getAttrAsInt("SheetPosition", SHEET_BOTTOM);
        viewAtLeft = reader.getAttrAsBoolean("isViewAtLeft", true);
        showWidgets = reader.getAttrAsBoolean("isShowWidgets", true);
    }

    @Override
    protected void writeAttributes(XMLPrintWriter writer) {
        // SheetPosition keeps its capital S to match readAttributes; the position is written as
        // stored, with no range check.
        writer.attr("SheetPosition", sheetPosition).attr("isViewAtLeft", viewAtLeft).attr("isShowWidgets", showWidgets);
    }
}
