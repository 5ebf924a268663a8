package com.fr.web.core;

import com.fr.json.JSONException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a block of a report as an HTML table: a colgroup with the column widths (child 0) and
 * a tbody (child 1) with a row a sheet row. Each cell becomes a td through the cell writer,
 * spanning the rows and columns it covers inside the clip; the places a cell leaves empty get
 * empty tds. Subclasses hook in on each tr and td, and on each new row.
 */
public class HTMLWriter {

    /**
     * Shared instance; subclasses make their own.
     */
    private static final HTMLWriter INSTANCE = new HTMLWriter();

    public static HTMLWriter getInstance() {
        return INSTANCE;
    }

    /**
     * The whole block as a table with that id.
     */
    public Tag writeReportToHtml(WebReportCase wrc, int reportIndex, CellHtmlWriter writer, Repository repo, String id) {
        // The clip covers every column and row of the block.
        Tag table = clipReport2Html(wrc, new Rectangle(0, 0, wrc.getColumnCount(), wrc.getRowCount()), reportIndex, writer, repo);
        if (StringUtils.isNotEmpty(id)) {
            table.attr("id", id);
        }
        return table;
    }

    /**
     * The columns and rows of the clip (columns x to x + width, rows y to y + height) as a table.
     */
    public Tag clipReport2Html(WebReportCase wrc, Rectangle clip, int reportIndex, CellHtmlWriter writer, Repository repo) {
        return clipReport2Html(wrc, clip, reportIndex, writer, repo, true, false, false, StringUtils.EMPTY);
    }

    protected Tag clipReport2Html(WebReportCase wrc, Rectangle clip, int reportIndex, CellHtmlWriter writer, Repository repo,
                                  boolean isDisplayBackground, boolean disableFocus, boolean paintBetter) {
        return clipReport2Html(wrc, clip, reportIndex, writer, repo, isDisplayBackground, disableFocus, paintBetter, StringUtils.EMPTY);
    }

    /**
     * @param disableFocus no cell of the table takes the first focus
     * @param viewStyle    extra CSS of the table
     */
    protected Tag clipReport2Html(WebReportCase wrc, Rectangle clip, int reportIndex, CellHtmlWriter writer, Repository repo,
                                  boolean isDisplayBackground, boolean disableFocus, boolean paintBetter, String viewStyle) {
        // disableFocus goes in as forChart: either way no cell takes the first focus.
        Tag table = clipReport2Html(wrc, clip, reportIndex, writer, repo, disableFocus, false);
        if (!isDisplayBackground) {
            table.css("background", "none");
        }
        if (StringUtils.isNotEmpty(viewStyle)) {
            table.attr("style", viewStyle);
        }
        return table;
    }

    /**
     * @param forChart the block is drawn behind a chart: no cell takes the first focus
     * @param noExtend the table keeps to the width of its columns
     */
    protected Tag clipReport2Html(WebReportCase wrc, Rectangle clip, int reportIndex, CellHtmlWriter writer, Repository repo,
                                  boolean forChart, boolean noExtend) {
        // A null fontSize leaves the table without a font-size.
        Tag rootTag = createTableTag(writer, wrc, clip, repo, null);
        if (noExtend) {
            rootTag.css("table-layout", "fixed");
        }
        // Child 1 is the tbody, as createTableTag builds it; changing that order breaks this cast.
        Tag bodyTag = (Tag) rootTag.getSubHtmlList().get(1);
        // rowHandle[r][c] becomes true once place (c, r) of the clip has a td or lies under one.
        // Rows are written top to bottom, so a cell spanning down marks the rows below before they
        // are written.
        boolean[][] rowHandle = new boolean[clip.height][clip.width];
        // A one-element array, so writeNewLine can count the trs written.
        int[] rowIndex = new int[]{0};
        for (int i = 0; i < clip.height; i++) {
            writeNewLine(wrc, clip, repo, bodyTag, rootTag, rowHandle, rowIndex, i, clip.height, writer);
        }
        if (!forChart) {
            wrc.setFirstSelectedFlag(rootTag);
        }
        return rootTag;
    }

    /**
     * The table with its colgroup (child 0) and an empty tbody (child 1).
     */
    protected Tag createTableTag(CellHtmlWriter writer, WebReportCase wrc, Rectangle clip, Repository repo, String fontSize) {
        Tag table = new Tag("table").cls("x-table").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("border-collapse", "collapse");
        if (StringUtils.isNotEmpty(fontSize)) {
            table.css("font-size", fontSize);
        }
        Tag colgroup = new Tag("colgroup");
        int width = 0;
        // A negative column width counts as 0: widths 80, -1 and 40 give cols of 80px, 0px and
        // 40px and a table of 120px.
        for (int col = clip.x; col < clip.x + clip.width; col++) {
            int pix = Math.max(wrc.getColumnPixWidth(col), 0);
            width += pix;
            colgroup.sub(new Tag("col").css("width", pix + "px"));
        }
        table.css("width", width + "px");
        table.sub(colgroup);
        table.sub(new Tag("tbody"));
        return table;
    }

    /**
     * Writes the row at index of the clip into rowsTag (the tbody of tableTag): each cell that
     * starts in it, or that comes into the clip from above or the left, as a td; rowHandle marks
     * the places taken.
     */
    protected Tag writeNewLine(WebReportCase wrc, Rectangle clip, Repository repo, Tag rowsTag, Tag tableTag,
                               boolean[][] rowHandle, int[] rowIndex, int index, int count, CellHtmlWriter chw) {
        int row = clip.y + index;
        // tridx is the sheet row, not the row within the clip.
        Tag tr = new Tag("tr").attr("tridx", String.valueOf(row)).css("height", Math.max(wrc.getRowPixHeight(row), 0) + "px");
        dealWithTrTag(tr, index);
        Tag[] tds = new Tag[clip.width];
        Iterator cells = rowCells(wrc, clip, row);
        while (cells.hasNext()) {
            Object next = cells.next();
            if (!(next instanceof CellElement)) {
                continue;
            }
            CellElement ce = (CellElement) next;
            // Spans below 1 count as 1, and cover is the part of the cell inside the clip. A cell
            // at column 2 spanning 3 columns, in a clip that starts at column 3, gives cover x 3,
            // width 2: a td at clip column 0 spanning 2.
            Rectangle cover = new Rectangle(ce.getColumn(), ce.getRow(), Math.max(ce.getColumnSpan(), 1), Math.max(ce.getRowSpan(), 1))
                    .intersection(clip);
            // Only the first covered row of a cell writes its td; on the rows below, its places
            // are already marked.
            if (cover.isEmpty() || cover.y != row) {
                continue;
            }
            int col = cover.x - clip.x;
            // The place is already under a td from an earlier row.
            if (rowHandle[index][col]) {
                continue;
            }
            Tag td = cellToTag(chw, ce, wrc, cover, clip, repo);
            // A cell with no td leaves its place unmarked, and it gets an empty td below.
            if (td == null) {
                continue;
            }
            // Marks every place the td spans, so later cells and rows leave them out.
            for (int r = cover.y - clip.y; r < cover.y - clip.y + cover.height; r++) {
                for (int c = col; c < col + cover.width; c++) {
                    rowHandle[r][c] = true;
                }
            }
            tds[col] = td;
        }
        // tds go in by column whatever order the cells came in. A place under a td from an earlier
        // row or column adds nothing here.
        for (int c = 0; c < clip.width; c++) {
            if (tds[c] != null) {
                dealWithTdTag(tds[c], clip, c, index);
                tr.sub(tds[c]);
            } else if (!rowHandle[index][c]) {
                Tag empty = new Tag("td");
                dealWithTdTag(empty, clip, c, index);
                tr.sub(empty);
                rowHandle[index][c] = true;
            }
        }
        rowsTag.sub(tr);
        rowIndex[0]++;
        return tr;
    }

    /**
     * The cells of the row, and on the clip's first row also the cells of the rows above that
     * reach into it.
     */
    private Iterator rowCells(WebReportCase wrc, Rectangle clip, int row) {
        // Cells from above matter only on the clip's first row, and there are none when the clip
        // starts at sheet row 0.
        if (row != clip.y || clip.y == 0) {
            return wrc.getRow(row);
        }
        List<Object> cells = new ArrayList<Object>();
        Iterator it = wrc.cellIterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof CellElement) {
                CellElement ce = (CellElement) next;
                // A cell at row 2 with row span 3 covers rows 2 to 4: it is taken for a clip
                // starting at row 4, but not row 5.
                if (ce.getRow() <= row && ce.getRow() + Math.max(ce.getRowSpan(), 1) > row) {
                    cells.add(ce);
                }
            }
        }
        return cells.iterator();
    }

    private Tag cellToTag(CellHtmlWriter chw, CellElement ce, WebReportCase wrc, Rectangle cover, Rectangle clip, Repository repo) {
        // Only result cells are written; any other gives null and an empty td.
        if (!(ce instanceof ResultCellElement)) {
            return null;
        }
        HtmlWriteCellBox box = new HtmlWriteCellBox((ResultCellElement) ce);
        box.setHtmlID(new ColumnRow[]{ColumnRow.valueOf(ce.getColumn(), ce.getRow())});
        try {
            return chw.cell2Tag(box, wrc, cover, clip, (Calculator) repo.getCalculator());
        } catch (JSONException e) {
            // Wrapped unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a block frozen at the column and row of fcr into div: the corner, the top, the left
     * and the rest, each in its own div.
     */
    public void writeFrozenContent(Tag div, WebReportCase wrc, ColumnRow fcr, int reportIndex, CellHtmlWriter writer, Repository repo) {
        writeFrozenContentWithCenterCornerNW(div, wrc, fcr, reportIndex, writer, repo, StringUtils.EMPTY);
    }

    /**
     * Like writeFrozenContent; returns the top, corner, left and center divs in that order.
     */
    public Tag[] writeFrozenContentWithCenterCornerNW(Tag div, WebReportCase wrc, ColumnRow fcr, int reportIndex,
                                                     CellHtmlWriter writer, Repository repo, String id) {
        int columns = wrc.getColumnCount();
        int rows = wrc.getRowCount();
        // The frozen column and row are clamped into the block: -1 gives 0, and 50 on 20 columns
        // gives 20. A part with no width or height is then an empty div.
        int fc = Math.min(Math.max(fcr.getColumn(), 0), columns);
        int fr = Math.min(Math.max(fcr.getRow(), 0), rows);
        // Ids such as "frozen-north", or "r1-frozen-north" for id "r1".
        String prefix = StringUtils.isEmpty(id) ? "frozen" : id + "-frozen";
        Tag top = frozenPart(wrc, new Rectangle(fc, 0, columns - fc, fr), reportIndex, writer, repo, prefix, "north");
        Tag corner = frozenPart(wrc, new Rectangle(0, 0, fc, fr), reportIndex, writer, repo, prefix, "north-west");
        Tag left = frozenPart(wrc, new Rectangle(0, fr, fc, rows - fr), reportIndex, writer, repo, prefix, "west");
        Tag center = frozenPart(wrc, new Rectangle(fc, fr, columns - fc, rows - fr), reportIndex, writer, repo, prefix, "center");
        // The div gets them as center, top, left, corner; the returned array is top, corner, left,
        // center.
        div.sub(center).sub(top).sub(left).sub(corner);
        return new Tag[]{top, corner, left, center};
    }

    private Tag frozenPart(WebReportCase wrc, Rectangle clip, int reportIndex, CellHtmlWriter writer, Repository repo,
                           String prefix, String part) {
        Tag div = new Tag("div").cls("frozen-" + part).attr("id", prefix + "-" + part);
        // An empty part still gets its div, with no table, so all four ids always exist.
        if (clip.width > 0 && clip.height > 0) {
            div.sub(clipReport2Html(wrc, clip, reportIndex, writer, repo));
        }
        return div;
    }

    /**
     * Called with each tr; row is relative to the clip.
     */
    protected void dealWithTrTag(Tag tr, int row) {
    }

    /**
     * Called with each td; column and row are relative to the clip.
     */
    protected void dealWithTdTag(Tag td, Rectangle clip, int column, int row) {
    }
}
