package com.fr.page;

import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.block.Block;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a poly result sheet into pages for a paper. The blocks of cells stand where their bounds
 * put them on one large sheet, which is cut into pages of the paper's printable width and height:
 * a block's columns run across from its left edge, and a column that no longer fits on a page
 * goes on to the next page across (its rows likewise down). Each page holds a piece of every
 * block that reaches it, placed where the block's part begins on it; pages no block reaches are
 * left out.
 */
public class PolyReportPageGenerator implements PageGeneratorProvider {

    private final AbstractResPolyReport report;
    private final PaperSettingProvider paperSetting;

    /**
     * @param paperSetting the paper, or null for the one in the sheet's settings
     */
    public PolyReportPageGenerator(AbstractResPolyReport report, PaperSettingProvider paperSetting) {
        this.report = report;
        this.paperSetting = paperSetting == null ? settings().getPaperSetting() : paperSetting;
    }

    private ReportSettingsProvider settings() {
        ReportSettingsProvider settings = report.getReportSettings();
        return settings == null ? ReportSettings.DEFAULTSETTINGS : settings;
    }

    /**
     * The pages in the report's page order (down first unless the settings say across first), as
     * a ReportPageProvider[].
     */
    public Object getReportPages() {
        // The printable width, then the printable height, of a page.
        UNIT[] paper = ReportHelper.getPaperPaintWidthAndHeight(paperSetting, settings());
        List<ResultECBlock> blocks = new ArrayList<ResultECBlock>();
        List<List<Span>> across = new ArrayList<List<Span>>();
        List<List<Span>> down = new ArrayList<List<Span>>();
        int columns = 0;
        int rows = 0;
        for (int i = 0; i < report.getBlockCount(); i++) {
            Block block = report.getBlock(i);
            // Only result cell blocks are paged. Other blocks reach no page.
            if (!(block instanceof ResultECBlock)) {
                continue;
            }
            ResultECBlock ecBlock = (ResultECBlock) block;
            UnitRectangle bounds = ecBlock.getBounds();
            List<Span> blockColumns = cut(ecBlock.getColumnWidthList_DEC(), ecBlock.getColumnCount(),
                    bounds == null ? 0 : bounds.x.toFU(), paper[0].toFU());
            List<Span> blockRows = cut(ecBlock.getRowHeightList_DEC(), ecBlock.getRowCount(),
                    bounds == null ? 0 : bounds.y.toFU(), paper[1].toFU());
            // A block with no columns or no rows reaches no page and adds nothing to the grid.
            if (blockColumns.isEmpty() || blockRows.isEmpty()) {
                continue;
            }
            blocks.add(ecBlock);
            across.add(blockColumns);
            down.add(blockRows);
            // The grid is as wide and tall as the farthest page any block reaches.
            columns = Math.max(columns, blockColumns.get(blockColumns.size() - 1).page + 1);
            rows = Math.max(rows, blockRows.get(blockRows.size() - 1).page + 1);
        }
        boolean acrossFirst = settings().getPageOrder() == ReportSettings.PAGE_ORDER_LEFT_TO_RIGHT;
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        // For example, with 2 columns and 3 rows, down first, the places are visited as (0,0),
        // (0,1), (0,2), (1,0), (1,1), (1,2).
        for (int i = 0; i < columns * rows; i++) {
            int x = acrossFirst ? i % columns : i / rows;
            int y = acrossFirst ? i / columns : i % rows;
            // Numbering is among kept pages, so empty places leave no gap. The total is 0 until
            // every page is known.
            ReportPage page = new ReportPage(report, pages.size() + 1, 0, 0);
            for (int k = 0; k < blocks.size(); k++) {
                for (Span column : across.get(k)) {
                    for (Span row : down.get(k)) {
                        if (column.page == x && row.page == y) {
                            ClippedECPage piece = new ClippedECPage(report, blocks.get(k), 0, paperSetting,
                                    new FT[]{row.range}, new FT[]{column.range}, x, y);
                            piece.setOffsetX(FU.getInstance(column.offset));
                            piece.setOffsetY(FU.getInstance(row.offset));
                            piece.setCurrentPageNumber(pages.size() + 1);
                            page.addClippedPage(piece);
                        }
                    }
                }
            }
            if (page.getPages().length > 0) {
                pages.add(page);
            }
        }
        // Pieces carry their own total, so each one is set along with its page.
        for (ReportPageProvider page : pages) {
            page.setTotalPages(pages.size());
            for (ClippedPageProvider piece : page.getPages()) {
                piece.setTotalPages(pages.size());
            }
        }
        return pages.toArray(new ReportPageProvider[pages.size()]);
    }

    /**
     * Lays count lines of the sizes out from start on pages of pageSize: a line that no longer
     * fits where something is on the page already goes on to the next page (a line longer than a
     * page keeps a page of its own). Gives the part on each page reached.
     */
    private static List<Span> cut(DynamicUnitList sizes, int count, long start, long pageSize) {
        List<Span> spans = new ArrayList<Span>();
        int page = (int) (start / pageSize);
        long position = start - page * pageSize;
        long offset = position;
        int from = 0;
        for (int line = 0; line < count; line++) {
            long size = sizes.get(line).toFU();
            // At position 0 a line stays even when it is longer than the page, so each page takes
            // at least one line.
            if (position > 0 && position + size > pageSize) {
                // This adds no empty span when the first line already fails to fit after the
                // start.
                if (line > from) {
                    spans.add(new Span(page, new FT(from, line), offset));
                }
                page++;
                position = 0;
                offset = 0;
                from = line;
            }
            position += size;
        }
        if (count > from) {
            spans.add(new Span(page, new FT(from, count), offset));
        }
        return spans;
    }

    /**
     * The lines of a block on one page, and where they begin on it.
     */
    private static class Span {
        private final int page;
        private final FT range;
        /**
         * In FU from the page's content edge.
         */
        private final long offset;

        Span(int page, FT range, long offset) {
            this.page = page;
            this.range = range;
            this.offset = offset;
        }
    }
}
