/*
 * Builds one page of a result report from clipped pieces and lays them on paper. Pieces are added
 * in order; the first ClippedECPage among them fixes the paper, and otherwise the report settings
 * give it, with zero margins where none are set. Sizes in pixels come from the page's resolution,
 * and deriveResolution copies the page with every piece derived again for the new resolution. The
 * header and footer are chosen from the page number and the total pages, so both must be set
 * before the page is drawn. The page is handed on as JSON, as a script of its index, as an image,
 * or as a Printable that draws that image.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Style;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.output.json.JSONPageOutlet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One page of a result report on its paper: the clipped pieces it shows (one, or several stacked
 * down the page as in a mail), its number among the report's pages, and the paper, margins,
 * header and footer around them. Pixel sizes are those of the page's resolution, 72 dots per inch
 * (the paper's points) until the page is derived for another.
 */
public class ReportPage implements ReportPageProvider, Cloneable {

    static final int DEFAULT_RESOLUTION = 72;

    // header and footer kinds, as the report keeps them
    private static final int ALL_PAGES = 0;
    /**
     * -1 stands for no kind in headerOrFooter, so every kind must stay non-negative.
     */
    private static final int FIRST_PAGE = 1;
    private static final int LAST_PAGE = 2;
    private static final int ODD_PAGES = 3;
    private static final int EVEN_PAGES = 4;

    private final ResultReport report;
    /**
     * Counted from 1: headerOrFooter treats 1 as the first page and totalPages as the last, and
     * the number's parity decides between odd and even pages.
     */
    private int currentPageNumber;
    private int totalPages;
    private final int firstPage;
    /**
     * Changed only by setResolution and in a page made by deriveResolution; every toPixI call in
     * this class converts with it.
     */
    private int resolution = DEFAULT_RESOLUTION;
    /**
     * Null until a ClippedECPage is added; until then paper() falls back to the report's settings
     * on every call.
     */
    private PaperSettingProvider paperSetting;
    /**
     * Replaced by a fresh list in clone and deriveResolution, so a copy never shares it.
     */
    private List<ClippedPageProvider> pages = new ArrayList<ClippedPageProvider>();

    /**
     * @param firstPage the number of pages before the report's first page, where page numbers
     *                  run on from earlier reports
     */
    public ReportPage(ResultReport report, int currentPageNumber, int totalPages, int firstPage) {
        this.report = report;
        this.currentPageNumber = currentPageNumber;
        this.totalPages = totalPages;
        this.firstPage = firstPage;
    }

    /**
     * Changes only this page's own conversions; the pieces keep theirs, whereas deriveResolution
     * derives them too.
     */
    void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * Adds a piece; the page takes the paper of the first piece cut for one.
     */
    public void addClippedPage(ClippedPageProvider page) {
        pages.add(page);
        // Later pieces, and pieces of other provider types, leave the paper as it is.
        if (paperSetting == null && page instanceof ClippedECPage) {
            paperSetting = ((ClippedECPage) page).getPaperSetting();
        }
    }

    public ClippedPageProvider[] getPages() {
        // A new array on each call, so changing it leaves the page's list alone.
        return pages.toArray(new ClippedPageProvider[pages.size()]);
    }

    public ReportPageProvider getPage(int index) {
        // An index out of range yields null instead of an exception.
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public ReportSettingsProvider getReportSettings() {
        // Falls back to the default settings when there is no report or the report has none, so
        // callers always get settings.
        ReportSettingsProvider settings = report == null ? null : report.getReportSettings();
        return settings == null ? ReportSettings.DEFAULTSETTINGS : settings;
    }

    private PaperSettingProvider paper() {
        return paperSetting != null ? paperSetting : getReportSettings().getPaperSetting();
    }

    public UNIT getPaperWidth() {
        PaperSize size = paper().getPaperSize();
        // Orientation 1 swaps the sides: a paper 8.5 by 11 inches then gives a width of 11 inches.
        return paper().getOrientation() == 1 ? size.getHeight() : size.getWidth();
    }

    public UNIT getPaperHeight() {
        PaperSize size = paper().getPaperSize();
        return paper().getOrientation() == 1 ? size.getWidth() : size.getHeight();
    }

    public int getWebPageWidth() {
        // At 72 dots per inch a paper 8.5 inches wide is 612 pixels; at 96 it is 816.
        return getPaperWidth().toPixI(resolution);
    }

    public int getWebPageHeight() {
        return getPaperHeight().toPixI(resolution);
    }

    private Margin margin() {
        Margin margin = paper().getMargin();
        // A paper with no margin counts as zero on every side, so the four margin getters need no
        // null check.
        return margin == null ? new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO) : margin;
    }

    public UNIT getMarginTop() {
        return margin().getTop();
    }

    public UNIT getMarginLeft() {
        return margin().getLeft();
    }

    public UNIT getMarginBottom() {
        return margin().getBottom();
    }

    public UNIT getMarginRight() {
        return margin().getRight();
    }

    /**
     * The width in pixels the pieces take, from the content's left edge.
     */
    public int getContentWidth() {
        int width = 0;
        for (ClippedPageProvider page : pages) {
            // Offsets are converted to pixels, while piece widths are taken as pixels already. A
            // piece at offset 0 with width 300 and one at 100 pixels with width 250 give 350; an
            // empty page gives 0.
            width = Math.max(width, page.getOffsetX().toPixI(resolution) + page.getContentWidth());
        }
        return width;
    }

    public int getContentHeight() {
        int height = 0;
        for (ClippedPageProvider page : pages) {
            // Same as the width, with vertical offsets and heights.
            height = Math.max(height, page.getOffsetY().toPixI(resolution) + page.getContentHeight());
        }
        return height;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        // Without a report, this method and the two kind lookups below return null.
        return report == null ? null : report.getReportPageAttr();
    }

    public ReportHFProvider getHeader(int type) {
        return report == null ? null : report.getHeader(type);
    }

    public ReportHFProvider getFooter(int type) {
        return report == null ? null : report.getFooter(type);
    }

    /**
     * The header of this page: the first page's, the last page's, the odd or even pages' where
     * the report has one, else the one of all pages.
     */
    public ReportHFProvider getHeader() {
        return headerOrFooter(true);
    }

    public ReportHFProvider getFooter() {
        return headerOrFooter(false);
    }

    private ReportHFProvider headerOrFooter(boolean header) {
        // Kinds in order of preference are first page, last page, odd or even, and then all pages;
        // -1 marks a kind that does not apply. Page 1 of 1 tries first, last, odd and all; page 4
        // of 7 tries only even and all.
        int[] types = {currentPageNumber == 1 ? FIRST_PAGE : -1, currentPageNumber == totalPages ? LAST_PAGE : -1,
                currentPageNumber % 2 == 1 ? ODD_PAGES : EVEN_PAGES, ALL_PAGES};
        for (int type : types) {
            // The first kind the report has an entry for wins; null comes back when the report has
            // none.
            ReportHFProvider hf = type < 0 ? null : (header ? getHeader(type) : getFooter(type));
            if (hf != null) {
                return hf;
            }
        }
        return null;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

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
        return firstPage;
    }

    /**
     * Where the first piece stands among the report's pages: column, row.
     */
    public int[] getXY() {
        // With no pieces the page stands at column 0, row 0.
        return pages.isEmpty() ? new int[]{0, 0} : pages.get(0).getXY();
    }

    public void writePageIndex(JSONObject jo) {
        // Only the number and the total are written; firstPage is left out.
        jo.put("currentPageIndex", currentPageNumber);
        jo.put("reportTotalPage", totalPages);
    }

    public void writeScriptForWebPage(PrintWriter writer) {
        // The numbers go straight into the script, which sets them on the object _g() returns,
        // held in FR._p only until it is deleted.
        new Tag("script").sub(new TextHtml("FR._p=_g();FR._p.currentPageIndex=" + currentPageNumber
                + ";FR._p.reportTotalPage=" + totalPages + ";delete FR._p;")).writeHtml(writer);
    }

    public JSONObject toJSONObject(Repository repository) {
        try {
            return new JSONPageOutlet(this, repository).out();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    public ReportPageProvider deriveResolution(int resolution) {
        try {
            // The pieces that clone copies are then replaced by pieces derived at the new
            // resolution, so this page is left untouched.
            ReportPage derived = (ReportPage) clone();
            derived.resolution = resolution;
            derived.pages = new ArrayList<ClippedPageProvider>();
            for (ClippedPageProvider page : pages) {
                derived.pages.add((ClippedPageProvider) page.deriveResolution(resolution));
            }
            return derived;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Image toImage() {
        // Opaque, with header and footer.
        return toImage(false, true);
    }

    /**
     * The page drawn on its paper: background, header and footer (when asked), and the pieces
     * inside the margins, centred where the settings say so. A transparent image leaves the
     * paper unpainted where nothing is drawn.
     */
    public Image toImage(boolean transparent, boolean withHeaderFooter) {
        // At least one pixel on each side, since BufferedImage rejects a zero or negative size.
        int width = Math.max(getWebPageWidth(), 1);
        int height = Math.max(getWebPageHeight(), 1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // A new ARGB image is fully transparent, so only this white fill makes it opaque.
            if (!transparent) {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, width, height);
            }
            ReportSettingsProvider settings = getReportSettings();
            Background background = settings.getBackground();
            // Painted over the whole paper, margins included, and only when the settings allow the
            // background to be exported.
            if (background != null && settings.isExportBackground()) {
                background.paint(g, new Rectangle2D.Double(0, 0, width, height));
            }
            int left = getMarginLeft().toPixI(resolution);
            int top = getMarginTop().toPixI(resolution);
            // The area inside the margins; the header and footer take their heights from the inner
            // height. A paper 612 by 792 with 72-pixel margins and a 36-pixel header and footer
            // gives 468 by 576, with the header at y 72 and the footer at y 684.
            int innerWidth = width - left - getMarginRight().toPixI(resolution);
            int headerHeight = settings.getHeaderHeight().toPixI(resolution);
            int footerHeight = settings.getFooterHeight().toPixI(resolution);
            int innerHeight = height - top - getMarginBottom().toPixI(resolution) - headerHeight - footerHeight;
            if (withHeaderFooter) {
                paintHF(g, getHeader(), new Rectangle2D.Double(left, top, innerWidth, headerHeight));
                paintHF(g, getFooter(), new Rectangle2D.Double(left, top + headerHeight + innerHeight, innerWidth, footerHeight));
            }
            // Centring splits the spare room: a band 468 wide with content 300 puts x at 72 + 84 =
            // 156. Content wider than the band gives a negative share and starts left of the
            // margin.
            int x = left + (settings.isHorizontalCenterOnPage() ? (innerWidth - getContentWidth()) / 2 : 0);
            int y = top + headerHeight + (settings.isVerticalCenterOnPage() ? (innerHeight - getContentHeight()) / 2 : 0);
            for (ClippedPageProvider page : pages) {
                // Each piece draws on its own copy of the graphics, so its translation does not
                // carry into the next piece.
                Graphics2D pg = (Graphics2D) g.create();
                pg.translate(x + page.getOffsetX().toPixI(resolution), y + page.getOffsetY().toPixI(resolution));
                paintPiece(pg, page);
                pg.dispose();
            }
        } finally {
            // Disposed even when drawing fails.
            g.dispose();
        }
        return image;
    }

    private void paintHF(Graphics2D g, ReportHFProvider hf, Rectangle2D bounds) {
        // Nothing is drawn without a header or footer, or when its band has no width or no height.
        if (hf == null || bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            return;
        }
        Graphics2D hg = (Graphics2D) g.create();
        // The band's corner becomes the origin, so the header or footer draws from 0, 0.
        hg.translate(bounds.getX(), bounds.getY());
        // After the band come its width, the page number, the total, firstPage, false and the
        // resolution, filling paint's remaining parameters in that order.
        hf.paint(hg, new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()), (int) bounds.getWidth(),
                currentPageNumber, totalPages, firstPage, false, resolution);
        hg.dispose();
    }

    /**
     * Draws the piece's cells (background, value, border) and float elements from the origin.
     */
    private void paintPiece(Graphics2D g, ClippedPageProvider page) {
        // Cumulative column and row edges in pixels, measured from the piece's origin.
        int[] xs = edges(page.getColumnWidthDynamicPixList(), page.getColumnCount());
        int[] ys = edges(page.getRowHeightDynamicPixList(), page.getRowCount());
        Iterator it = page.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // Indexes are clamped to the last edge. Widths 50 and 60 give edges 0, 50 and 110; a
            // cell at column 1 spanning 3 columns gets x 50 and width 110 - 50 = 60, and a cell
            // past the last column gets width 0.
            int x = xs[Math.min(cell.getColumn(), xs.length - 1)];
            int y = ys[Math.min(cell.getRow(), ys.length - 1)];
            int w = xs[Math.min(cell.getColumn() + cell.getColumnSpan(), xs.length - 1)] - x;
            int h = ys[Math.min(cell.getRow() + cell.getRowSpan(), ys.length - 1)] - y;
            Graphics2D cg = (Graphics2D) g.create();
            cg.translate(x, y);
            // Background, then value, then border, so the border lies on top of the content.
            Style.paintBackground(cg, cell.getStyle(), w, h);
            Style.paintContent(cg, cell.getShowValue(), cell.getStyle(), w, h, resolution);
            Style.paintBorder(cg, cell.getStyle(), w, h);
            cg.dispose();
        }
        Iterator<FloatElement> floats = page.floatIterator();
        while (floats.hasNext()) {
            FloatElement element = floats.next();
            Graphics2D fg = (Graphics2D) g.create();
            // Floats are placed by their distance within the piece and drawn after all cells, so
            // they lie above them.
            fg.translate(element.getLeftDistance_inClippedPage().toPixI(resolution), element.getTopDistance_inClippedPage().toPixI(resolution));
            PaintUtils.paintFloatElement(fg, element, element.getWidth().toPixI(resolution), element.getHeight().toPixI(resolution), resolution);
            fg.dispose();
        }
    }

    /**
     * Gives count + 1 edges starting at 0, each the sum of the sizes before it; a count of 0 gives
     * just {0}.
     */
    private static int[] edges(DynamicNumberList sizes, int count) {
        int[] edges = new int[count + 1];
        for (int i = 0; i < count; i++) {
            edges[i + 1] = edges[i] + sizes.get(i);
        }
        return edges;
    }

    /**
     * Prints the page as its image laid over the whole paper of the printer's page, for a page
     * set that hands its pages to a print job one by one.
     */
    static Printable printable(final ReportPageProvider page) {
        return new Printable() {
            public int print(Graphics g, PageFormat format, int pageIndex) {
                // pageIndex is not consulted, so any index gets PAGE_EXISTS when there is a page;
                // the caller decides when to stop.
                if (page == null) {
                    return NO_SUCH_PAGE;
                }
                // The image is stretched to the whole page format, not to its imageable area.
                g.drawImage(page.toImage(), 0, 0, (int) format.getWidth(), (int) format.getHeight(), null);
                return PAGE_EXISTS;
            }
        };
    }

    public Object clone() throws CloneNotSupportedException {
        // The report and the paper setting stay shared; only the list of pieces is new, with each
        // piece cloned.
        ReportPage cloned = (ReportPage) super.clone();
        cloned.pages = new ArrayList<ClippedPageProvider>();
        for (ClippedPageProvider page : pages) {
            cloned.pages.add((ClippedPageProvider) page.clone());
        }
        return cloned;
    }
}
