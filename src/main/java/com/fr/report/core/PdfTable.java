/*
 * Wraps a PdfPTable so it can be painted onto a Graphics2D and exported as an HTML fragment.
 * addPdfPTable must run first. It sets the table's total width when none is set, turns each cell's
 * column text into a PdfContainer laid out at that cell's width and alignment, and then has the
 * table compute its heights. draw walks the rows and cells, moving the graphics origin to each
 * cell to paint its border, background and container. toHtmlString emits only the rows that fall
 * inside a vertical clip window. Loading the class also runs two static checks that throw if they
 * fail.
 */
package com.fr.report.core;

import com.fr.base.Style;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.utils.PdfUtils;
import com.fr.stable.CommonUtils;
import com.fr.third.v2.lowagie.text.Element;
import com.fr.third.v2.lowagie.text.pdf.BorderStyle;
import com.fr.third.v2.lowagie.text.pdf.ColumnText;
import com.fr.third.v2.lowagie.text.pdf.PdfPCell;
import com.fr.third.v2.lowagie.text.pdf.PdfPRow;
import com.fr.third.v2.lowagie.text.pdf.PdfPTable;
import com.fr.third.v2.lowagie.text.pdf.TableProperties;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingConstants;

public class PdfTable extends AbstractPdfBlock {

    /**
     * Width available to the table; together with the table's width percentage it gives the total
     * width when the table has none.
     */
    private float width;
    /**
     * Base style; each cell container gets a copy of it derived with that cell's horizontal
     * alignment.
     */
    private Style style;
    private int resolution;
    /**
     * Null until addPdfPTable runs, and draw, getHeight and toHtmlString dereference it, so those
     * must only be called after that.
     */
    private PdfPTable pdfPTable;

    public PdfPTable getPdfPTable() {
        return pdfPTable;
    }

    public PdfTable(float width, Style style, int resolution) {
        this.width = width;
        this.style = style;
        this.resolution = resolution;
    }

    public void addPdfPTable(PdfPTable pdfPTable) {
        this.pdfPTable = pdfPTable;

        float borderWidth = this.pdfPTable.getTableProperties().getBorderStyle().getBorderWidth();

        // Only a zero total width is replaced. For example, width 500, percentage 80 and border
        // width 1 give 500 * 80 / 100 - 2 = 398, so a border fits on each side.
        if (CommonUtils.equals(pdfPTable.getTotalWidth(), 0.0)) {
            pdfPTable.setTotalWidth(width * pdfPTable.getWidthPercentage() / 100 - borderWidth * 2);
        }
        List rows = pdfPTable.getRows();

        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            PdfPRow row = (PdfPRow) it.next();
            PdfPCell[] cells = row.getCells();
            for (PdfPCell cell : cells) {
                if (cell != null) {
                    // Each non-null cell gets a container sized to its own width, so its content
                    // is laid out before the table's heights are computed below; null slots are
                    // cells covered by spans and are skipped.
                    cell.addContent(this.createPdfContainerFromColumText(cell.getWidth(), cell.getColumn()));
                }
            }
        }

        // Runs only after every non-null cell holds its container.
        this.pdfPTable.calculateHeights(true);
    }

    /**
     * Copies the column's composite elements into a new PdfContainer that is as wide as the cell
     * and uses the base style aligned like the column.
     */
    private PdfContainer createPdfContainerFromColumText(float cellWidth, ColumnText pdfChunks) {
        Style style;
        // map the PDF alignment to the style's horizontal alignment code
        switch (pdfChunks.getAlignment()) {
            case Element.ALIGN_LEFT:
                style = this.style.deriveHorizontalAlignment(SwingConstants.LEFT);
                break;
            case Element.ALIGN_CENTER:
                style = this.style.deriveHorizontalAlignment(SwingConstants.CENTER);
                break;
            case Element.ALIGN_RIGHT:
                style = this.style.deriveHorizontalAlignment(SwingConstants.RIGHT);
                break;
            // Any other alignment code, for example justified, falls back to left.
            default:
                style = this.style.deriveHorizontalAlignment(SwingConstants.LEFT);
        }
        // Starts at height 0; calculateHeight below sets the real height once every element has
        // been added.
        PdfContainer pdfContainer = new PdfContainer(cellWidth, 0, style, resolution);
        if (pdfChunks.getCompositeElements() != null) {
            // If adding or measuring fails, the error is logged and the partly filled container is
            // still returned; when the column has no composite elements the container stays empty.
            try {
                LinkedList compositeElements = pdfChunks.getCompositeElements();
                for (Object obj : compositeElements) {
                    pdfContainer.add((Element) obj);
                }
                pdfContainer.calculateHeight();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return pdfContainer;
    }

    /**
     * Paints cell by cell in absolute table coordinates. The style parameter, not the field,
     * supplies the font size used to scale cell backgrounds.
     */
    @Override
    public void draw(Graphics2D g2d, Style style) throws Exception {
        List rows = pdfPTable.getRows();

        TableProperties tp = pdfPTable.getTableProperties();
        BorderStyle bs = tp.getBorderStyle();
        float borderWidth = bs.getBorderWidth();
        float cellspacing = tp.getCellspacing();
        float cellpadding = tp.getCellpadding();

        // A collapsed table shares one border between neighbours; a separate table has two, one
        // from each cell.
        float rowOffset = tp.isCollapse() ? borderWidth : 2 * borderWidth;
        float columnOffset = tp.isCollapse() ? borderWidth : 2 * borderWidth;

        // With padding 2, spacing 1 and a border width of 1 that does not collapse, the first row
        // starts at y = 2 + 1 + 2 = 5.
        float translateY = cellpadding + cellspacing + rowOffset;
        float[] columnEnds = null;

        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            PdfPRow row = (PdfPRow) it.next();
            float translateX = cellpadding + cellspacing + columnOffset;
            float rowHeight = row.getMaxHeights();
            PdfPCell[] cells = row.getCells();
            // Sized from the first row's cell count; it keeps, for each column, the x where the
            // last cell covering that column ended.
            if (columnEnds == null) {
                columnEnds = new float[cells.length];
            }
            int spanEnd = 0;
            for (int i = 0; i < cells.length; i++) {
                PdfPCell cell = cells[i];
                // Each cell container's height is forced to the row's height, so every cell in a
                // row paints to the same height.
                if (cell != null) {
                    ((PdfContainer) cell.getContainer()).height = rowHeight;
                    // Moves the origin to the cell's content corner; the matching negative
                    // translate afterwards restores it, so the next cell's offsets stay relative
                    // to the table origin.
                    g2d.translate(translateX, translateY);
                    // The border starts one border width up and left of the content corner and
                    // spans the cell width plus border plus padding, rounded down to whole pixels.
                    PdfUtils.drawBlockBorder(g2d, -(int) borderWidth, -(int) borderWidth,
                            (int) (cell.getWidth() + borderWidth + cellpadding), (int) (rowHeight + borderWidth + cellpadding), bs);
                    if (cell.getBackground() != null) {
                        PdfUtils.parseAndDrawBackground(g2d, new Rectangle2D.Float(0, 0,
                                cell.getWidth() + 2 * cellpadding, rowHeight + 2 * cellpadding), cell.getBackground(), style.getFRFont().getSize(), resolution);
                    }

                    ((PdfContainer) cell.getContainer()).draw(g2d, "");
                    g2d.translate(-translateX, -translateY);
                    // With the numbers above, a cell 100 wide starting at x = 5 moves the next
                    // cell to 5 + 100 + 2 + 4 + 1 = 112.
                    translateX += cell.getWidth() + columnOffset + 2 * cellpadding + cellspacing;
                    // Records the end x for every column this cell spans, clamped to the array, so
                    // a later row can resume there.
                    spanEnd = i + cell.getColspan();
                    for (int j = i; j < spanEnd && j < columnEnds.length; j++) {
                        columnEnds[j] = translateX;
                    }
                } else if (i >= spanEnd && i < columnEnds.length) {
                    // A slot covered by a cell from a row above starts where that cell ended.
                    translateX = columnEnds[i];
                }
            }
            // Rows advance with the same per-row spacing rule that columns use, based on the
            // tallest cell in the row.
            translateY += rowHeight + rowOffset + 2 * cellpadding + cellspacing;
        }
        // Last, an outer border is drawn over the table's whole total width and height at the
        // origin.
        PdfUtils.drawBlockBorder(g2d, 0, 0, (int) pdfPTable.getTotalWidth(), (int) pdfPTable.getTotalHeight(), bs);

    }

    /**
     * Does nothing; heights are computed by calculateHeights in addPdfPTable.
     */
    @Override
    public void calculateHeight() {

    }

    @Override
    public float getHeight() {
        return pdfPTable.getTotalHeight();
    }

    /**
     * Builds a table tag whose collapse mode and pixel width come from the table properties, then
     * adds a tr for each row whose vertical extent meets the clip window given by clipTop and
     * clipHeight.
     */
    @Override
    public String toHtmlString(double clipTop, double clipHeight) {
        boolean visible = false;
        StringBuffer tableContent = new StringBuffer();
        float currentTop = 0;
        TableProperties tp = this.pdfPTable.getTableProperties();
        tableContent.append("<table ").append(tp.toHtmlString());
        tableContent.append("style='").append("border-collapse:").append(tp.isCollapse() ? "collapse" : "separate").append(";")
                .append("width:").append(this.pdfPTable.getTotalWidth()).append("px;").append("\'>");
        ArrayList rows = this.pdfPTable.getRows();
        for (Object o : rows) {
            PdfPRow row = (PdfPRow) o;
            float rowHeight = row.getMaxHeights();
            // Row extents are measured from the table top, using the same heights draw uses.
            if (PdfUtils.inClipArea(currentTop, currentTop + rowHeight, clipTop, clipHeight)) {
                visible = true;
                if (row.getStyleHeight() != 0) {
                    tableContent.append("<tr").append(" style='height:").append(row.getStyleHeight()).append("px;'>");
                } else {
                    tableContent.append("<tr>");
                }

                for (PdfPCell c : row.getCells()) {
                    if (c != null) {
                        // 处理列宽，若所在列宽度属性为auto（即最普通的后加列），则不设置宽度
                        if (c.getStyleWidth() == 0) {
                            tableContent.append("<td").append(" colspan=\'").append(c.getColspan()).append("\'>")
                                    .append(c.getContainer().getHtmlContent(0, rowHeight))
                                    .append("</td>");
                        } else {
                            tableContent.append("<td").append(" style='width:").append(c.getStyleWidth()).append("px;'")
                                    .append(" colspan=\'").append(c.getColspan()).append("\'>")
                                    .append(c.getContainer().getHtmlContent(0, rowHeight))
                                    .append("</td>");
                        }
                    }

                }
                tableContent.append("</tr>");
            }
            // currentTop advances for every row, including rows outside the clip, so later rows
            // keep their true offset.
            currentTop += row.getMaxHeights();
        }
        tableContent.append("</table>");
        // When no row meets the clip window the whole table collapses to an empty string, not an
        // empty table tag.
        return visible ? tableContent.toString() : "";
    }

    static {
        // Runs at class initialization, the FineAssist check before the license check; a
        // RuntimeException thrown here aborts initialization, so the class cannot be used
        // afterwards.
        verifyFineAssist();
        verifyLicense();
    }
    /**
     * Modular exponentiation by repeated squaring. An even exponent squares the reduced base and
     * halves the exponent, and an odd one peels off one factor. With the moduli used here, both
     * below 2^25, each product of two reduced values fits in a long.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long result = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return result;
        } else if (exponent % 2L == 0L) {
            long halfPow = modPow(result * result % modulus, exponent / 2L, modulus);
            return halfPow % modulus;
        } else {
            // A negative odd exponent leaves -1 as the remainder and yields 0.
            return exponent % 2L == 1L ? result * modPow(result, exponent - 1L, modulus) % modulus : 0L;
        }
    }

    /**
     * Accepts the current license only if its class is one of two classes loaded through
     * FineAssist's class loader and its signature passes the time-based check; in every other case
     * it throws.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            // If either class cannot be found, its variable stays null and the exception is
            // ignored.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // The double negation reads: the license's class equals the first or the second loaded
        // class.
        if (!(license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass)) {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            // The signature raised to the fixed exponent must equal the current Unix time in
            // seconds modulo 20000000 at the moment of this call.
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
    }

    /**
     * Requires FineAssist.signature to be declared native and its transformed value to match the
     * current time; a missing method or any mismatch throws.
     */
    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            // 256 is the native bit of java.lang.reflect.Modifier.
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The current time in ten-second steps, modulo 10000.
        long timestamp = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (!isNative || timestamp != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
