/*
 * Checks how sheets are cut into pages on small papers with no margins. It covers ECPageSet
 * against PaginateReportPageGenerator for a plain sheet, SheetPage for a sheet shown whole, and
 * PolyReportPageGenerator for blocks placed by their bounds. The row helper prints each cell of a
 * page piece as value@column,row x row span, with positions relative to that piece, so one string
 * shows where cells and merged spans land.
 */
package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResPolyWorkSheet;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PageSetTest {

    private static PaperSetting paper(float width, float height) {
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(new PaperSize(new INCH(width), new INCH(height)));
        paper.setMargin(new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));
        return paper;
    }

    private static List<String> row(ClippedPageProvider piece, int row) {
        List<String> cells = new ArrayList<String>();
        // The row index is the piece's own, which starts at 0 on each page.
        for (Iterator it = piece.getRow(row); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            cells.add(cell.getValue() + "@" + cell.getColumn() + "," + cell.getRow() + "x" + cell.getRowSpan());
        }
        return cells;
    }

    @Test
    public void paperSettingIsWrittenAndReadBackWithTheReportSettings() {
        PaperSetting paper = paper(5, 3);
        paper.setMargin(new Margin(new INCH(0.5f), new INCH(0.25f), new INCH(1), new INCH(0.75f)));
        // The margins differ on every side and the orientation is 1, so reading that mixed up
        // sides or dropped the orientation would fail.
        paper.setOrientation(1);
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        settings.writeXML(writer);
        writer.flush();

        ReportSettings read = new ReportSettings();
        XMLableReader.createXMLableReader(out.toString()).readXMLObject(read);
        PaperSettingProvider back = read.getPaperSetting();
        assertEquals(paper.getPaperSize(), back.getPaperSize());
        assertEquals(paper.getMargin(), back.getMargin());
        assertEquals(1, back.getOrientation());
    }

    @Test
    public void sheetIsCutIntoThePagesTheGeneratorCountsWithTheirOwnCells() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.setColumnWidth(0, new INCH(1));
        sheet.setColumnWidth(1, new INCH(1));
        for (int r = 0; r < 7; r++) {
            sheet.setRowHeight(r, new INCH(1));
            sheet.addCellElement(new DefaultPageCellElement(0, r, "r" + r));
        }
        // a merged cell across the first page break
        sheet.addCellElement(new DefaultPageCellElement(1, 2, 1, 3, "m"));

        // Seven 1 inch rows on 3 inch pages give pages of rows 0-2, 3-5 and 6, so three pages; the
        // two 1 inch columns fit across one page.
        ECPageSet pages = new ECPageSet(sheet, paper(3, 3));
        assertEquals(new PaginateReportPageGenerator(sheet, paper(3, 3)).getPageCount(), pages.size());
        assertEquals(3, pages.size());

        ClippedPageProvider first = pages.getPage(0).getPages()[0];
        // On the first page the merged cell, which spans rows 2 to 4, is cut to its row 2 part,
        // with row span 1.
        assertEquals("[r2@0,2x1, m@1,2x1]", row(first, 2).toString());
        ReportPageProvider second = pages.getPage(1);
        ClippedPageProvider piece = second.getPages()[0];
        assertEquals(3, piece.getRowCount());
        // The second page starts at sheet row 3, shown as row 0, where the rest of the merged cell
        // has row span 2 for rows 3 and 4.
        assertEquals("[r3@0,0x1, m@1,0x2]", row(piece, 0).toString());
        assertEquals(2, second.getCurrentPageNumber());
        assertEquals(3, second.getTotalPages());
        // Three 1 inch rows at 72 per inch give 216.
        assertEquals(3 * 72, second.getContentHeight());

        ReportPageProvider last = pages.getPage(2);
        assertEquals("[r6@0,0x1]", row(last.getPages()[0], 0).toString());
        // getXY gives the page's place as column index, then row index: the first column of pages,
        // third row.
        assertArrayEquals(new int[]{0, 2}, last.getXY());
        // Index 3 is past the last page and yields null rather than an exception.
        assertNull(pages.getPage(3));
    }

    @Test
    public void sheetPageShowsTheWholeSheetOnAPaperGrownToHoldIt() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper(3, 3));
        sheet.setReportSettings(settings);
        sheet.setColumnWidth(0, new INCH(1));
        sheet.setColumnWidth(1, new INCH(1));
        for (int r = 0; r < 7; r++) {
            sheet.setRowHeight(r, new INCH(1));
            sheet.addCellElement(new DefaultPageCellElement(0, r, "r" + r));
        }
        sheet.addCellElement(new DefaultPageCellElement(1, 2, 1, 3, "m"));

        // wide enough for the paper, too long for it
        ReportPageProvider page = new SheetPage(sheet).deriveResolution(96);
        ClippedPageProvider piece = page.getPages()[0];
        // All seven rows stay in one piece, and the merged cell keeps its full row span of 3.
        assertEquals(7, piece.getRowCount());
        assertEquals("[r2@0,2x1, m@1,2x3]", row(piece, 2).toString());
        assertEquals("[r6@0,6x1]", row(piece, 6).toString());
        // The width is the paper's 3 inch at 96, which is 288; the height grows to hold the seven
        // rows, 672.
        assertEquals(3 * 96, page.getWebPageWidth());
        assertEquals(7 * 96, page.getWebPageHeight());
    }

    /**
     * Makes a result block with the given name, placed by a 1 by 1 inch bounds at x, y in inches.
     * It has the given columns and rows, each 1 inch, and a text cell of name plus row number in
     * column 0 of each row.
     */
    private static ResultECBlock block(String name, float x, float y, int columns, int rows) {
        PolyECBlock template = new PolyECBlock();
        template.setBlockName(name);
        template.setBounds(new UnitRectangle(new INCH(x), new INCH(y), new INCH(1), new INCH(1)));
        ResultECBlock block = new ResultECBlock();
        try {
            // The tests rely on the name and bounds set on the template reaching the result block.
            // The checked exception is wrapped so the helper needs no throws clause.
            template.cloneWithoutCellCase(block);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        for (int c = 0; c < columns; c++) {
            block.setColumnWidth(c, new INCH(1));
        }
        for (int r = 0; r < rows; r++) {
            block.setRowHeight(r, new INCH(1));
            block.addCellElement(new DefaultPageCellElement(0, r, name + r));
        }
        return block;
    }

    @Test
    public void polySheetBlocksArePagedWhereTheirBoundsPutThem() {
        ResPolyWorkSheet sheet = new ResPolyWorkSheet();
        // five rows down from the top left: two pages down
        sheet.addBlock(block("a", 0, 0, 2, 5));
        // one inch into the second page across; the page under it stays empty and is left out
        sheet.addBlock(block("b", 4, 0.5f, 1, 1));

        ReportPageProvider[] pages = (ReportPageProvider[]) new PolyReportPageGenerator(sheet, paper(3, 3)).getReportPages();
        // Block a takes page rows 0 and 1 in page column 0, and b lies in page column 1, row 0.
        // Page column 1, row 1 holds nothing, so there are three pages.
        assertEquals(3, pages.length);
        // The second page starts at a's row 3, since the 3 inch first page holds rows 0 to 2.
        assertEquals("[a3@0,0x1]", row(pages[1].getPages()[0], 0).toString());
        ClippedPageProvider b = pages[2].getPages()[0];
        assertEquals("[b0@0,0x1]", row(b, 0).toString());
        // b starts at x 4 inch, 1 inch past the 3 inch page edge, and at y 0.5 inch; both offsets
        // are compared through toFU.
        assertEquals(new INCH(1).toFU(), b.getOffsetX().toFU());
        assertEquals(new INCH(0.5f).toFU(), b.getOffsetY().toFU());
        // The third page is page column 1, page row 0.
        assertArrayEquals(new int[]{1, 0}, pages[2].getXY());
        assertEquals(3, pages[2].getTotalPages());
    }
}
