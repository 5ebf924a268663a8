/*
 * Checks that the paging generator splits a worksheet's rows into pages by paper height, by a page
 * break set on a cell and by repeated header rows, and that it rejects a column wider than the
 * paper. The helpers build papers and page attributes as dynamic proxies that answer only the
 * getters these tests need. They also build sheets of one-inch rows and columns whose row and
 * column mapping arrays are the identity. Each test builds a sheet, constructs the generator over
 * it and a paper, and calls getPageCount, even where its result is unused, before reading the
 * per-page row ranges. It then compares those ranges as "from-to" strings.
 */
package com.fr.page.generator;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;
import com.fr.stable.unit.INCH;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class PaginateReportPageGeneratorTest {

    /**
     * A paper of the given size in inches, without margins.
     */
    private static PaperSettingProvider paper(float width, float height) {
        final PaperSize size = new PaperSize(new INCH(width), new INCH(height));
        // The proxy answers getPaperSize, a zero margin on all four sides and orientation 0. Every
        // other method gets null, which Java turns into a NullPointerException if that method
        // returns a primitive.
        return (PaperSettingProvider) Proxy.newProxyInstance(PaperSettingProvider.class.getClassLoader(), new Class[]{PaperSettingProvider.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPaperSize":
                            return size;
                        case "getMargin":
                            return new Margin(new INCH(0), new INCH(0), new INCH(0), new INCH(0));
                        case "getOrientation":
                            return 0;
                        default:
                            return null;
                    }
                });
    }

    /**
     * Page attributes repeating rows from..to at the top of each page.
     */
    private static ReportPageAttrProvider repeatRows(final int from, final int to) {
        return (ReportPageAttrProvider) Proxy.newProxyInstance(ReportPageAttrProvider.class.getClassLoader(), new Class[]{ReportPageAttrProvider.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isUnUsed":
                            return false;
                        case "getRepeatHeaderRowFrom":
                            return from;
                        case "getRepeatHeaderRowTo":
                            return to;
                        default:
                            // Unlisted int getters answer -1 and boolean getters false, so they
                            // can be called without a null being unboxed; any other return type
                            // gets null.
                            return method.getReturnType() == int.class ? -1 : (method.getReturnType() == boolean.class ? false : null);
                    }
                });
    }

    /**
     * Every column and row is one inch, and each row has a cell "r"+row in column 0. Row 0 also
     * gets a cell in the last column, so a cell sits in every column as well as every row.
     */
    private static PageRWorkSheet sheet(int columns, int rows) {
        PageRWorkSheet sheet = new PageRWorkSheet();
        for (int c = 0; c < columns; c++) {
            sheet.setColumnWidth(c, new INCH(1));
        }
        for (int r = 0; r < rows; r++) {
            sheet.setRowHeight(r, new INCH(1));
            sheet.addCellElement(new DefaultPageCellElement(0, r, "r" + r));
        }
        sheet.addCellElement(new DefaultPageCellElement(columns - 1, 0, "last"));
        // as after execution: each result row and column maps to the template's own
        sheet.setRowMappingArray(IntStream.range(0, rows).toArray());
        // With identity mappings, result column c and result row r both refer back to template
        // column c and template row r.
        sheet.setColumnMappingArray(IntStream.range(0, columns).toArray());
        return sheet;
    }

    /**
     * Joins the FT ranges of one page as "from-to" pairs separated by spaces. Going by the
     * expectations below, to is exclusive: "0-2" covers rows 0 and 1.
     */
    private static String ranges(List pages, int index) {
        StringBuilder sb = new StringBuilder();
        for (Object o : (List) pages.get(index)) {
            sb.append(((FT) o).from).append('-').append(((FT) o).to).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void rowsBreakAtThePaperHeightAndAtAPageBreak() {
        // Six one-inch rows on three-inch paper, with a break before row 2. Page 0 ends at the
        // break with rows 0-1. Page 1 fills the height with rows 2, 3 and 4. Page 2 holds row 5.
        // That gives three pages where the height alone would give two.
        PageRWorkSheet sheet = sheet(2, 6);
        CellPageAttr attr = new CellPageAttr();
        attr.setPageBeforeRow(true);
        sheet.getCellElement(0, 2).setCellPageAttr(attr);
        PaginateReportPageGenerator generator = new PaginateReportPageGenerator(sheet, paper(3, 3));
        assertEquals(3, generator.getPageCount());
        List rows = generator.get_page_row_ft_LL();
        assertEquals("0-2", ranges(rows, 0));
        assertEquals("2-5", ranges(rows, 1));
        assertEquals("5-6", ranges(rows, 2));
    }

    @Test
    public void headerRowsRepeatOnEveryPage() {
        PageRWorkSheet sheet = sheet(1, 7);
        // Row 0 repeats. Page 0 takes rows 0, 1 and 2; page 1 is row 0 plus rows 3 and 4, which
        // again makes three inches.
        sheet.setReportPageAttr(repeatRows(0, 0));
        PaginateReportPageGenerator generator = new PaginateReportPageGenerator(sheet, paper(3, 3));
        generator.getPageCount();
        List rows = generator.get_page_row_ft_LL();
        // every page after the first starts with row 0 again
        assertEquals("0-1 3-5", ranges(rows, 1));
    }

    @Test
    public void aPageBreakHoldsWhenHeaderRowsRepeat() {
        // Combines both rules. The break still ends page 0 after row 1, and page 1 is the header
        // row followed by rows 2 and 3.
        PageRWorkSheet sheet = sheet(1, 7);
        sheet.setReportPageAttr(repeatRows(0, 0));
        CellPageAttr attr = new CellPageAttr();
        attr.setPageBeforeRow(true);
        sheet.getCellElement(0, 2).setCellPageAttr(attr);
        PaginateReportPageGenerator generator = new PaginateReportPageGenerator(sheet, paper(3, 3));
        generator.getPageCount();
        List rows = generator.get_page_row_ft_LL();
        assertEquals("0-2", ranges(rows, 0));
        assertEquals("0-1 2-4", ranges(rows, 1));
    }

    @Test
    public void columnWiderThanThePaperCannotBePaged() {
        // Column 1 is five inches wide on two-inch paper. The test expects getPageCount to throw
        // DeathCycleException rather than return a count.
        PageRWorkSheet sheet = sheet(2, 1);
        sheet.setColumnWidth(1, new INCH(5));
        try {
            new PaginateReportPageGenerator(sheet, paper(2, 3)).getPageCount();
            fail("a column wider than the paper was placed on a page");
        } catch (DeathCycleException expected) {
            // no page can hold the column
        }
    }
}
