/*
 * Cuts one page's piece out of a result element case and answers for it as a page of its own. The
 * constructor does all the work once: it copies the sizes of the shown lines into page-ordered
 * lists, records each cell once for every row-range and column-range pair it overlaps (clipped and
 * moved to page coordinates), and rebases each float element onto the piece that holds its
 * top-left cell. Readers then get fresh clones built from these records at the current resolution.
 * Paper, margin, header, image and JSON queries go through asPage, which wraps the piece in a new
 * ReportPage on every call.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicUnitList;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.output.Outlet;

import java.awt.Image;
import java.awt.Point;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The piece of a result element case one page shows: the given row ranges one under the other
 * and the given column ranges side by side (repeated header and footer ranges included), so the
 * page's own rows and columns count from 0. The cells and float elements that lie in the ranges
 * are handed out as copies placed in the page's coordinates, cut at the edges of the ranges;
 * sizes in pixels are those of the page's resolution (72 until derived).
 */
public class ClippedECPage extends ClippedPage implements Cloneable {

    private final ResultReport report;
    private final ResultElementCase elementCase;
    private final PaperSettingProvider paperSetting;
    /**
     * The page's place in the grid of the report's pages; getXY hands it out, and it plays no part
     * in the clipping.
     */
    private final int x;
    private final int y;
    /**
     * Not final: generators learn the final page count only after cutting and set it afterwards.
     */
    private int totalPages;
    private int currentPageNumber = 1;
    /**
     * Only the pixel getters use this; sizes are kept in FU, so changing it needs no
     * recomputation.
     */
    private int resolution = ReportPage.DEFAULT_RESOLUTION;

    /**
     * One entry per shown line in page order, so an index here is a page column (or, below, a page
     * row).
     */
    private final List<FU> columnWidths = new ArrayList<FU>();
    private final List<FU> rowHeights = new ArrayList<FU>();
    // the cells that start in each row of the page, left to right, each with its place on the page
    private final List<List<Placed>> rows = new ArrayList<List<Placed>>();
    /**
     * Clones whose left and top distances are already measured from this page's first column and
     * row.
     */
    private final List<FloatElement> floats = new ArrayList<FloatElement>();

    /**
     * @param totalPages  the number of pages of the report known when the piece is cut
     * @param rowRanges   the sheet rows shown, in page order
     * @param columnRanges the sheet columns shown, in page order
     * @param x           the page's column (across) among the report's pages, from 0
     * @param y           the page's row (down) among the report's pages, from 0
     */
    public ClippedECPage(ResultReport report, ResultElementCase elementCase, int totalPages, PaperSettingProvider paperSetting,
                         FT[] rowRanges, FT[] columnRanges, int x, int y) {
        this.report = report;
        this.elementCase = elementCase;
        this.totalPages = totalPages;
        this.paperSetting = paperSetting;
        this.x = x;
        this.y = y;
        // The whole sheet's size lists, needed both to fill the page lists and to rebase float
        // distances.
        DynamicUnitList sheetWidths = elementCase.getColumnWidthList_DEC();
        DynamicUnitList sheetHeights = elementCase.getRowHeightList_DEC();
        // Example: column ranges [0,2) and [5,7) add the widths of sheet columns 0, 1, 5 and 6,
        // and return starts {0, 2}.
        int[] columnStarts = starts(columnRanges, sheetWidths, columnWidths);
        int[] rowStarts = starts(rowRanges, sheetHeights, rowHeights);
        // A bucket must exist for each page row before place looks one up by index.
        for (int i = 0; i < rowHeights.size(); i++) {
            rows.add(new ArrayList<Placed>());
        }
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Only CellElement entries from the iterator are placed; anything else is skipped.
            if (next instanceof CellElement) {
                place((CellElement) next, rowRanges, rowStarts, columnRanges, columnStarts);
            }
        }
        for (List<Placed> row : rows) {
            // Cells arrive in the iterator's order; sorting by page column makes getRow yield them
            // left to right.
            Collections.sort(row, new Comparator<Placed>() {
                public int compare(Placed a, Placed b) {
                    return a.column - b.column;
                }
            });
        }
        Iterator floatIt = elementCase.floatIterator();
        while (floatIt.hasNext()) {
            Object next = floatIt.next();
            if (next instanceof FloatElement) {
                // Runs after the cells, since placeFloat reads the already filled columnWidths and
                // rowHeights.
                placeFloat((FloatElement) next, sheetWidths, sheetHeights, rowRanges, rowStarts, columnRanges, columnStarts);
            }
        }
    }

    /**
     * Adds the sizes of the lines in the ranges to the page's list; returns the page line each
     * range starts at.
     */
    private static int[] starts(FT[] ranges, DynamicUnitList sheetSizes, List<FU> pageSizes) {
        int[] starts = new int[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            // The page line where this range begins is the number of lines already added by
            // earlier ranges.
            starts[i] = pageSizes.size();
            // Ranges are half-open: from is shown, to is not; a range with from equal to to adds
            // nothing.
            for (int line = ranges[i].from; line < ranges[i].to; line++) {
                pageSizes.add(sheetSizes.get(line));
            }
        }
        return starts;
    }

    /**
     * A cell may be recorded several times when ranges repeat (repeated headers) or when it
     * overlaps more than one range.
     */
    private void place(CellElement cell, FT[] rowRanges, int[] rowStarts, FT[] columnRanges, int[] columnStarts) {
        for (int r = 0; r < rowRanges.length; r++) {
            // Example: a cell at row 3 with row span 3 covers [3,6); against range [4,10) this
            // gives rowFrom 4, rowTo 6, so its piece starts at the range's first page row and
            // spans 2 rows.
            int rowFrom = Math.max(cell.getRow(), rowRanges[r].from);
            int rowTo = Math.min(cell.getRow() + cell.getRowSpan(), rowRanges[r].to);
            // The cell does not reach this row range at all.
            if (rowFrom >= rowTo) {
                continue;
            }
            for (int c = 0; c < columnRanges.length; c++) {
                int columnFrom = Math.max(cell.getColumn(), columnRanges[c].from);
                int columnTo = Math.min(cell.getColumn() + cell.getColumnSpan(), columnRanges[c].to);
                if (columnFrom < columnTo) {
                    // The entry goes in the bucket of the first page row its clipped part covers,
                    // even when it spans more rows.
                    int row = rowStarts[r] + rowFrom - rowRanges[r].from;
                    rows.get(row).add(new Placed(cell, columnStarts[c] + columnFrom - columnRanges[c].from, row,
                            columnTo - columnFrom, rowTo - rowFrom));
                }
            }
        }
    }

    /**
     * A float element belongs to the page that shows the cell its top left corner lies in; its
     * distances are then measured from the page's first column and row.
     */
    private void placeFloat(FloatElement element, DynamicUnitList sheetWidths, DynamicUnitList sheetHeights,
                            FT[] rowRanges, int[] rowStarts, FT[] columnRanges, int[] columnStarts) {
        // The point's x is the sheet column and its y the sheet row of the element's top-left
        // corner.
        Point start = ReportHelper.calculateStartColumnAndRowOfFloatElement(sheetWidths, sheetHeights, element);
        int c = rangeOf(columnRanges, start.x);
        int r = rangeOf(rowRanges, start.y);
        // Its corner lies in no shown range, so the element belongs to another page and is dropped
        // here, even if part of it would reach this one.
        if (c < 0 || r < 0) {
            return;
        }
        try {
            // The sheet's element is cloned so its own distances stay untouched.
            FloatElement copy = (FloatElement) element.clone();
            // Example: a left distance of 500 FU, 400 FU given by getRangeValueFromZero for the
            // range's first column, and 300 FU of page columns before the range give 500 − 400 +
            // 300 = 400 FU from the page's left.
            copy.setLeftDistance_inClippedPage(element.getLeftDistance().subtract(sheetWidths.getRangeValueFromZero(columnRanges[c].from))
                    .add(sum(columnWidths, columnStarts[c])));
            copy.setTopDistance_inClippedPage(element.getTopDistance().subtract(sheetHeights.getRangeValueFromZero(rowRanges[r].from))
                    .add(sum(rowHeights, rowStarts[r])));
            floats.add(copy);
        } catch (CloneNotSupportedException e) {
            // Turns the checked clone failure into an unchecked one, as the other clone sites here
            // do.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the first range holding the line, so with repeated ranges the earliest copy wins; −1
     * when none holds it.
     */
    private static int rangeOf(FT[] ranges, int line) {
        for (int i = 0; i < ranges.length; i++) {
            if (line >= ranges[i].from && line < ranges[i].to) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the first count sizes in FU as a long; a count of 0 gives 0.
     */
    private static FU sum(List<FU> sizes, int count) {
        long fu = 0;
        for (int i = 0; i < count; i++) {
            fu += sizes.get(i).toFU();
        }
        return FU.getInstance(fu);
    }

    PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    /**
     * This piece seen as a page of its own.
     */
    private ReportPage asPage() {
        // A fresh wrapper each call, with the piece's current number, total and resolution;
        // anything set on it is lost after the call.
        ReportPage page = new ReportPage(report, currentPageNumber, totalPages, 0);
        page.addClippedPage(this);
        page.setResolution(resolution);
        return page;
    }

    public int getRowCount() {
        return rowHeights.size();
    }

    public int getColumnCount() {
        return columnWidths.size();
    }

    /**
     * A column outside the page reads as width 0 instead of failing.
     */
    public FU getColumnWidth(int column) {
        return column >= 0 && column < columnWidths.size() ? columnWidths.get(column) : FU.getInstance(0);
    }

    public FU getRowHeight(int row) {
        return row >= 0 && row < rowHeights.size() ? rowHeights.get(row) : FU.getInstance(0);
    }

    /**
     * Out-of-range rows give an empty iterator.
     */
    public Iterator getRow(int row) {
        return copies(row >= 0 && row < rows.size() ? rows.get(row) : new ArrayList<Placed>());
    }

    /**
     * All cells row by row, and within each row from left to right.
     */
    public Iterator cellIterator() {
        List<Placed> all = new ArrayList<Placed>();
        for (List<Placed> row : rows) {
            all.addAll(row);
        }
        return copies(all);
    }

    /**
     * New copies each time, since exporters move the cells they are given.
     */
    private static Iterator copies(List<Placed> placed) {
        List<CellElement> cells = new ArrayList<CellElement>(placed.size());
        for (Placed p : placed) {
            try {
                // The clone is given the page position and the clipped spans, so the sheet's cell
                // keeps its own.
                cells.add(p.cell.clone(p.column, p.row, p.columnSpan, p.rowSpan));
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        return cells.iterator();
    }

    /**
     * Fresh clones too, so callers may move them without changing the stored ones.
     */
    public Iterator<FloatElement> floatIterator() {
        List<FloatElement> copies = new ArrayList<FloatElement>(floats.size());
        for (FloatElement element : floats) {
            try {
                copies.add((FloatElement) element.clone());
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        return copies.iterator();
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return pixList(columnWidths);
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return pixList(rowHeights);
    }

    private DynamicNumberList pixList(List<FU> sizes) {
        DynamicNumberList list = new DynamicNumberList(sizes.size());
        for (int i = 0; i < sizes.size(); i++) {
            // Each line is converted to whole pixels on its own, so the sum of these can differ
            // from converting the total size.
            list.set(i, sizes.get(i).toPixI(resolution));
        }
        return list;
    }

    /**
     * The columns' widths in pixels: a page's columns keep their widths.
     */
    public int[] getMinColWidths() {
        int[] widths = new int[columnWidths.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = columnWidths.get(i).toPixI(resolution);
        }
        return widths;
    }

    /**
     * In FU and so independent of the resolution, unlike getContentWidth, which sums rounded
     * pixels.
     */
    public UNIT getActualWidth() {
        return sum(columnWidths, columnWidths.size());
    }

    public UNIT getActualHeight() {
        return sum(rowHeights, rowHeights.size());
    }

    public int getContentWidth() {
        int width = 0;
        for (FU w : columnWidths) {
            width += w.toPixI(resolution);
        }
        return width;
    }

    public int getContentHeight() {
        int height = 0;
        for (FU h : rowHeights) {
            height += h.toPixI(resolution);
        }
        return height;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        // With no report there are no page attributes to give.
        return report == null ? null : report.getReportPageAttr();
    }

    public Object output(Outlet outlet, Object object, Repository repository, String string, NodeVisitor nodeVisitor) {
        try {
            // Checked exceptions from the outlet come out wrapped in JSONException; runtime
            // exceptions pass unchanged.
            return outlet.clippedPageOutput(this, object, string, nodeVisitor);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    public int[] getXY() {
        // A new array each call, so callers cannot change the stored place.
        return new int[]{x, y};
    }

    public ClippedPageProvider[] getPages() {
        // The piece is the only piece it holds.
        return new ClippedPageProvider[]{this};
    }

    public ReportPageProvider getPage(int index) {
        return index == 0 ? this : null;
    }

    /**
     * A piece holds no other pieces.
     */
    public void addClippedPage(ClippedPageProvider clippedPageProvider) {
        throw new UnsupportedOperationException("a clipped page holds no other pages");
    }

    public ReportPageProvider deriveResolution(int resolution) {
        try {
            // The clone is shallow, so it shares the size lists, cells and floats with this piece
            // and differs only in resolution; this piece is left as it was.
            ClippedECPage derived = (ClippedECPage) clone();
            derived.resolution = resolution;
            return derived;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    /**
     * Generators set this after cutting; asPage passes it on to the wrapper.
     */
    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getFirstPage() {
        // The page counts its own pages from 0.
        return 0;
    }

    public ReportSettingsProvider getReportSettings() {
        // All page-level answers from here down come from a fresh asPage wrapper, so they reflect
        // the current number, total and resolution.
        return asPage().getReportSettings();
    }

    public void writePageIndex(JSONObject jo) {
        asPage().writePageIndex(jo);
    }

    public void writeScriptForWebPage(PrintWriter writer) {
        asPage().writeScriptForWebPage(writer);
    }

    public JSONObject toJSONObject(Repository repository) {
        return asPage().toJSONObject(repository);
    }

    public int getWebPageWidth() {
        return asPage().getWebPageWidth();
    }

    public int getWebPageHeight() {
        return asPage().getWebPageHeight();
    }

    public UNIT getPaperWidth() {
        return asPage().getPaperWidth();
    }

    public UNIT getPaperHeight() {
        return asPage().getPaperHeight();
    }

    public UNIT getMarginTop() {
        return asPage().getMarginTop();
    }

    public UNIT getMarginLeft() {
        return asPage().getMarginLeft();
    }

    public UNIT getMarginBottom() {
        return asPage().getMarginBottom();
    }

    public UNIT getMarginRight() {
        return asPage().getMarginRight();
    }

    public ReportHFProvider getHeader() {
        return asPage().getHeader();
    }

    public ReportHFProvider getFooter() {
        return asPage().getFooter();
    }

    public ReportHFProvider getHeader(int type) {
        return asPage().getHeader(type);
    }

    public ReportHFProvider getFooter(int type) {
        return asPage().getFooter(type);
    }

    public Image toImage() {
        // Drawn at the current resolution through the wrapper.
        return asPage().toImage();
    }

    public Image toImage(boolean transparent, boolean withHeaderFooter) {
        return asPage().toImage(transparent, withHeaderFooter);
    }

    /**
     * A cell of the sheet and where it stands on the page.
     */
    private static class Placed {
        private final CellElement cell;
        /**
         * Place and spans on the page after clipping; the cell itself keeps its sheet position.
         */
        private final int column;
        private final int row;
        private final int columnSpan;
        private final int rowSpan;

        Placed(CellElement cell, int column, int row, int columnSpan, int rowSpan) {
            this.cell = cell;
            this.column = column;
            this.row = row;
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }
}
