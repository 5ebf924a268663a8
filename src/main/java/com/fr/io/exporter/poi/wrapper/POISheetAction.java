/*
 * Wraps one POI sheet for export. Cells and row heights are addressed by zero-based row and
 * column, and rows are created on first use; it also sets widths, merged regions, page breaks,
 * margins, centering and protection. Print setup, header, footer and drawing layer come back
 * wrapped in their own action classes around the sheet's objects.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 导出用的sheet.
 */
public class POISheetAction {

    private final Sheet sheet;

    public POISheetAction(Sheet sheet) {
        this.sheet = sheet;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public POICellAction createCell(int row, int column) {
        // Reuses an existing row so cells already written to it stay; a row is created only when
        // missing.
        Row r = sheet.getRow(row);
        if (r == null) {
            r = sheet.createRow(row);
        }
        return new POICellAction(r.createCell(column));
    }

    public void setColumnWidth(int column, int width) {
        sheet.setColumnWidth(column, width);
    }

    public void setRowHeight(int row, short height) {
        // Same lookup as createCell, so setting a height before any cell exists still creates the
        // row.
        Row r = sheet.getRow(row);
        if (r == null) {
            r = sheet.createRow(row);
        }
        r.setHeight(height);
    }

    public void addMergedRegion(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn));
    }

    public void setVerticallyCenter(boolean value) {
        sheet.setVerticallyCenter(value);
    }

    public void setHorizontallyCenter(boolean value) {
        sheet.setHorizontallyCenter(value);
    }

    /**
     * @param margin 0左 1右 2上 3下
     */
    public void setMargin(short margin, double size) {
        sheet.setMargin(margin, size);
    }

    public void setColumnBreak(short column) {
        sheet.setColumnBreak(column);
    }

    public void setRowBreak(int row) {
        sheet.setRowBreak(row);
    }

    /**
     * Each call makes a new wrapper around the same sheet print setup.
     */
    public POIPrintSetupAction getPrintSetup() {
        return new POIPrintSetupAction(sheet.getPrintSetup());
    }

    public POIHeaderFooterAction getHeader() {
        return new POIHeaderFooterAction(sheet.getHeader());
    }

    public POIHeaderFooterAction getFooter() {
        return new POIHeaderFooterAction(sheet.getFooter());
    }

    public POIPatriarchAction createDrawingPatriarch() {
        return new POIPatriarchAction(sheet.createDrawingPatriarch());
    }

    public void protectSheet(String password) {
        sheet.protectSheet(password);
    }
}
