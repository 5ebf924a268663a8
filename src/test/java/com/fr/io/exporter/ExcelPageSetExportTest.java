/*
 * Builds a four-row, two-column page sheet on a 3 by 2 inch paper with no margins. It exports the
 * page set with ExcelExporter into memory, then parses the bytes with POI to check the second
 * sheet.
 */
package com.fr.io.exporter;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.ECPageSet;
import com.fr.page.PaperSetting;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * A page set is exported to Excel one sheet a page, each with its page's row heights, column
 * widths and cells (numbers here: a text cell reaches the licence check of the export helpers).
 */
public class ExcelPageSetExportTest {

    @Test
    public void eachPageBecomesASheetWithItsSizesAndCells() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.setColumnWidth(0, new INCH(1));
        sheet.setColumnWidth(1, new INCH(1.5f));
        for (int r = 0; r < 4; r++) {
            sheet.setRowHeight(r, new INCH(1));
            sheet.addCellElement(new DefaultPageCellElement(0, r, Integer.valueOf(r)));
            sheet.addCellElement(new DefaultPageCellElement(1, r, Integer.valueOf(r * 10)));
        }
        // The paper holds two of the 1 inch rows and both columns (2.5 inch wide), so the four
        // rows make two pages and therefore two sheets.
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(new PaperSize(new INCH(3), new INCH(2)));
        paper.setMargin(new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().export(out, new ECPageSet(sheet, paper));

        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, book.getNumberOfSheets());
        HSSFSheet second = book.getSheetAt(1);
        // Row 1 of the second sheet is sheet row 3: 1 inch, which is 72 points.
        assertEquals(72f, second.getRow(1).getHeightInPoints(), 0.01);
        // Column 1 is 1.5 inch wide; the expected width is 144 (1.5 times 96) times 36.57,
        // truncated to 5266.
        assertEquals((int) (144 * 36.57), second.getColumnWidth(1));
        // The cell at sheet row 3, column 1 was given 3 times 10.
        assertEquals(30d, second.getRow(1).getCell(1).getNumericCellValue(), 0);
    }
}
