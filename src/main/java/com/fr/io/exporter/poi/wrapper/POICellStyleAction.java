/*
 * Wraps a POI cell style so export code can set number format, font, borders, wrapping, rotation,
 * alignment and fill on it. Every setter writes into the one wrapped style, so all cells sharing
 * that style change together.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 导出用的单元格样式.
 */
public class POICellStyleAction {

    private final CellStyle cellStyle;

    public POICellStyleAction(CellStyle cellStyle) {
        this.cellStyle = cellStyle;
    }

    public CellStyle getCellStyle() {
        return cellStyle;
    }

    public void setDataFormat(short format) {
        cellStyle.setDataFormat(format);
    }

    public void setFont(POIFontAction font) {
        cellStyle.setFont(font.getFont());
    }

    public void setBorderTop(short border) {
        cellStyle.setBorderTop(border);
    }

    public void setBorderLeft(short border) {
        cellStyle.setBorderLeft(border);
    }

    public void setBorderBottom(short border) {
        cellStyle.setBorderBottom(border);
    }

    public void setBorderRight(short border) {
        cellStyle.setBorderRight(border);
    }

    public void setWrapText(boolean wrap) {
        cellStyle.setWrapText(wrap);
    }

    public void setRotation(short rotation) {
        cellStyle.setRotation(rotation);
    }

    public void setAlignment(short align) {
        cellStyle.setAlignment(align);
    }

    public void setVerticalAlignment(short align) {
        cellStyle.setVerticalAlignment(align);
    }

    public void setFillForegroundColor(short color) {
        cellStyle.setFillForegroundColor(color);
        // POI draws a fill color only together with a fill pattern, so the solid pattern is set
        // with the color; without it the color would not show.
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    }
}
