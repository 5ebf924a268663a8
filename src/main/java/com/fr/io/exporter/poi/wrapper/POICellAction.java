/*
 * Wraps one POI cell so export code can set its type, value, formula and style through a single
 * object; each call goes straight to the wrapped cell.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.RichTextString;

import java.util.Date;

/**
 * 导出用的单元格.
 */
public class POICellAction {

    private final Cell cell;

    public POICellAction(Cell cell) {
        this.cell = cell;
    }

    public Cell getCell() {
        return cell;
    }

    /**
     * @param type 0数值 1字符串 2公式 3空白 4布尔
     */
    public void setCellType(int type) {
        cell.setCellType(type);
    }

    public void setCellValue(String value) {
        cell.setCellValue(value);
    }

    public void setCellValue(double value) {
        cell.setCellValue(value);
    }

    public void setCellValue(boolean value) {
        cell.setCellValue(value);
    }

    public void setCellValue(Date value) {
        cell.setCellValue(value);
    }

    public void setCellValue(RichTextString value) {
        cell.setCellValue(value);
    }

    public void setCellFormula(String formula) {
        cell.setCellFormula(formula);
    }

    public String getCellFormula() {
        // For a formula cell this gives the formula text; for any other cell type it returns the
        // cell's string value instead.
        return cell.getCellType() == Cell.CELL_TYPE_FORMULA ? cell.getCellFormula() : cell.getStringCellValue();
    }

    public void setCellStyle(POICellStyleAction style) {
        // Only the POI style inside the wrapper is used, and POI expects that style to come from
        // the same workbook as the cell.
        cell.setCellStyle(style.getCellStyle());
    }
}
