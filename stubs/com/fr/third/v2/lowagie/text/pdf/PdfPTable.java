// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

import com.fr.third.v2.lowagie.text.Element;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ElementListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An HTML table: rows of cells in columns of relative widths, and the table's properties. Around
 * every cell's content lie its padding, its border and the cell spacing, as they are drawn.
 */
public class PdfPTable implements Element {

    private final float[] relativeWidths;
    private final ArrayList rows = new ArrayList();
    private PdfPCell[] currentRow;
    private int currentColumn;
    private float totalWidth;
    private float totalHeight;
    private float widthPercentage = 80f;
    private TableProperties tableProperties = new TableProperties();

    public PdfPTable(int numColumns) {
        this(filled(numColumns));
    }

    /**
     * A zero-length array is accepted here, unlike iText, which throws IllegalArgumentException.
     */
    public PdfPTable(float[] relativeWidths) {
        this.relativeWidths = relativeWidths.clone();
        this.currentRow = new PdfPCell[relativeWidths.length];
    }

    private static float[] filled(int numColumns) {
        float[] widths = new float[numColumns];
        Arrays.fill(widths, 1f);
        return widths;
    }

    /** Fills the current row from the left; a full row is added to the table. */
    public void addCell(PdfPCell cell) {
        currentRow[currentColumn] = cell;
        currentColumn += Math.max(1, cell.getColspan());
        if (currentColumn >= currentRow.length) {
            rows.add(new PdfPRow(currentRow));
            currentRow = new PdfPCell[relativeWidths.length];
            currentColumn = 0;
            layoutColumns();
        }
    }

    public ArrayList getRows() {
        return rows;
    }

    public TableProperties getTableProperties() {
        return tableProperties;
    }

    public void setTableProperties(TableProperties tableProperties) {
        this.tableProperties = tableProperties;
    }

    public float getWidthPercentage() {
        return widthPercentage;
    }

    public void setWidthPercentage(float widthPercentage) {
        this.widthPercentage = widthPercentage;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    /** Sets the width and shares it out to the cells by the relative widths of their columns. */
    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
        layoutColumns();
    }

    public float getTotalHeight() {
        return totalHeight;
    }

    /** Lays out the columns again and sums the rows' heights with the gaps between them. */
    public float calculateHeights(boolean firstTime) {
        layoutColumns();
        totalHeight = tableProperties.getCellspacing() + borderOffset();
        for (Object row : rows) {
            totalHeight += ((PdfPRow) row).calculateHeights() + gap();
        }
        return totalHeight;
    }

    /** One cell's border as drawn: shared by neighbours when borders collapse, else each cell's own. */
    private float borderOffset() {
        float borderWidth = tableProperties.getBorderStyle().getBorderWidth();
        return tableProperties.isCollapse() ? borderWidth : 2 * borderWidth;
    }

    /** What each cell takes besides its content: border, padding on both sides and spacing. */
    private float gap() {
        return borderOffset() + 2 * tableProperties.getCellpadding() + tableProperties.getCellspacing();
    }

    private void layoutColumns() {
        float sum = 0f;
        for (float w : relativeWidths) {
            sum += w;
        }
        float content = Math.max(0f, totalWidth - relativeWidths.length * gap() - tableProperties.getCellspacing() - borderOffset());
        for (Object row : rows) {
            PdfPCell[] cells = ((PdfPRow) row).getCells();
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    int end = Math.min(cells.length, i + Math.max(1, cells[i].getColspan()));
                    float width = (end - i - 1) * gap();
                    for (int j = i; j < end; j++) {
                        width += sum > 0 ? content * relativeWidths[j] / sum : 0f;
                    }
                    cells[i].setWidth(width);
                }
            }
        }
    }

    public boolean process(ElementListener listener) {
        try {
            return listener.add(this);
        } catch (DocumentException e) {
            return false;
        }
    }

    public int type() {
        return PTABLE;
    }

    public boolean isContent() {
        return true;
    }

    public boolean isNestable() {
        return true;
    }

    public ArrayList getChunks() {
        return new ArrayList();
    }
}
