/*
 * Wraps a POI workbook that export code fills. It creates sheets, fonts, cell styles, data
 * formats, pictures and rich text, returning most of them wrapped in the matching action classes,
 * and finally writes the workbook to a stream.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 导出用的工作簿, 包装POI的Workbook(xls或xlsx).
 */
public class POIWorkbookAction {

    private final Workbook workbook;

    public POIWorkbookAction(Workbook workbook) {
        this.workbook = workbook;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public POISheetAction createSheet() {
        // The sheet gets POI's default name and is appended last, so its index for setSheetName is
        // getNumberOfSheets() minus one.
        return new POISheetAction(workbook.createSheet());
    }

    public Sheet getSheet(String name) {
        return workbook.getSheet(name);
    }

    public void setSheetName(int index, String name) {
        workbook.setSheetName(index, name);
    }

    public int getNumberOfSheets() {
        return workbook.getNumberOfSheets();
    }

    public POIFontAction getFontAt(short index) {
        return new POIFontAction(workbook.getFontAt(index));
    }

    public Font createFont() {
        return workbook.createFont();
    }

    public POICellStyleAction createCellStyle() {
        return new POICellStyleAction(workbook.createCellStyle());
    }

    public CellStyle createRawCellStyle() {
        return workbook.createCellStyle();
    }

    public short getFormat(String pattern) {
        // A DataFormat is fetched on each call; getFormat returns the index of a matching format,
        // adding the pattern first when the workbook lacks it.
        return workbook.createDataFormat().getFormat(pattern);
    }

    /**
     * @param format Workbook.PICTURE_TYPE_*
     * @return 图片在工作簿中的序号
     */
    public int addPicture(byte[] bytes, int format) {
        return workbook.addPicture(bytes, format);
    }

    public POIRichStringAction createRichTextString(String text) {
        return new POIRichStringAction(workbook.getCreationHelper().createRichTextString(text));
    }

    public void write(OutputStream out) throws IOException {
        workbook.write(out);
    }
}
