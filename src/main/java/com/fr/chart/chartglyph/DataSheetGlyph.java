/*
 * Holds a grid of series values by category and paints it as a table whose first row lists the
 * categories and whose later rows start with each series' legend item. Data is copied from a plot
 * glyph's series, while beginX and unitLength, set from outside, place the columns; draw derives a
 * column width when unitLength is not positive. preferredHeight and getSeriesNameWidth give the
 * size the table needs, and the same formatted cell text is used both for painting and for JSON.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * 数据表: a table under the plot with one row per series and one column per category, the
 * columns lined up with the x axis (beginX and unitLength, in chart coordinates).
 */
public class DataSheetGlyph extends RectangleGlyph {

    private static final long serialVersionUID = 4487592232637599223L;
    private static final double CELL_PADDING = 2;

    private FRFont font;
    private Format format;
    private LegendItem[] legendItems = new LegendItem[0];
    private String[] categories = new String[0];
    /**
     * Indexed [series][category]; a true entry in nullValues blanks the cell whatever values holds
     * at that spot.
     */
    private double[][] values = new double[0][0];
    private boolean[][] nullValues = new boolean[0][0];
    /**
     * Chart x of the left edge of the first value column; the series name column lies to its left.
     */
    private double beginX;
    /**
     * Width of one category column; zero or less lets draw spread the columns from beginX to the
     * right edge of the bounds.
     */
    private double unitLength;
    private double crossValue;
    private double arrowValue;

    public DataSheetGlyph() {
    }

    public DataSheetGlyph(FRFont font, Format format, DataSheet dataSheet) {
        this.font = font;
        this.format = format;
        if (dataSheet != null) {
            setGeneralInfo(dataSheet);
        }
    }

    public DataSheetGlyph(FRFont font, Format format, LegendItem[] legendItems, PlotGlyph plotGlyph) {
        this.font = font;
        this.format = format;
        // A null array becomes empty so draw and getSeriesNameWidth can loop over it without
        // checks.
        this.legendItems = legendItems == null ? new LegendItem[0] : legendItems;
        setDataWithoutLegendItems(plotGlyph);
    }

    /**
     * Copies the categories and values of the plot's series.
     */
    public void setDataWithoutLegendItems(PlotGlyph plotGlyph) {
        if (plotGlyph == null) {
            return;
        }
        // A category takes its name from the first series that has a point at that index; a series
        // shorter than categoryCount gets null cells for the rest, e.g. with 3 categories a
        // 2-point series has a blank third cell. Legend items are left as they are.
        int seriesSize = plotGlyph.getSeriesSize();
        int categoryCount = plotGlyph.getCategoryCount();
        categories = new String[categoryCount];
        values = new double[seriesSize][categoryCount];
        nullValues = new boolean[seriesSize][categoryCount];
        for (int s = 0; s < seriesSize; s++) {
            DataSeries series = plotGlyph.getSeries(s);
            for (int c = 0; c < categoryCount; c++) {
                if (c < series.getDataPointCount()) {
                    DataPoint dp = series.getDataPoint(c);
                    values[s][c] = dp.getValue();
                    nullValues[s][c] = dp.isValueIsNull();
                    if (categories[c] == null) {
                        categories[c] = dp.getCategoryName();
                    }
                } else {
                    nullValues[s][c] = true;
                }
            }
        }
        // Categories that no series covers get an empty name, so the header row never paints null.
        for (int c = 0; c < categoryCount; c++) {
            if (categories[c] == null) {
                categories[c] = "";
            }
        }
    }

    public LegendItem[] getLegendItems() {
        return legendItems;
    }

    public FRFont getFont() {
        return font;
    }

    public Format getFormat() {
        return format;
    }

    public double getBeginX() {
        return beginX;
    }

    public void setBeginX(double beginX) {
        this.beginX = beginX;
    }

    public double getUnitLength() {
        return unitLength;
    }

    public void setUnitLength(double unitLength) {
        this.unitLength = unitLength;
    }

    public double getCrossValue() {
        return crossValue;
    }

    public void setCrossValue(double crossValue) {
        this.crossValue = crossValue;
    }

    public double getArrowValue() {
        return arrowValue;
    }

    public void setArrowValue(double arrowValue) {
        this.arrowValue = arrowValue;
    }

    private TextAttr getTextAttr() {
        // Without a font the library's default FRFont is used.
        return new TextAttr(font == null ? FRFont.getInstance() : font);
    }

    private String valueText(int s, int c) {
        if (nullValues[s][c]) {
            return "";
        }
        // Format.format rejects values it cannot handle with IllegalArgumentException; such cells,
        // and every cell when no format is set, fall back to at most two decimals, e.g. 3.14159
        // shows as 3.14 and 2.0 as 2.
        if (format != null) {
            try {
                return format.format(values[s][c]);
            } catch (IllegalArgumentException e) {
                // plain number below
            }
        }
        return new DecimalFormat("#.##").format(values[s][c]);
    }

    private double rowHeight(int resolution) {
        // Height of a line holding both an ascender and a descender, plus padding above and below;
        // e.g. text 14 high gives a row of 18.
        return GlyphUtils.calculateTextDimensionWithNoRotation("Ag", getTextAttr(), resolution).getHeight() + 2 * CELL_PADDING;
    }

    /**
     * @return the width of the series name column
     */
    public double getSeriesNameWidth(int resolution) {
        // Widest non-null legend text plus the icon size and three paddings; with no legend text
        // the width is just the icon size plus 6.
        double width = 0;
        for (LegendItem item : legendItems) {
            if (item != null && item.getText() != null) {
                width = Math.max(width, GlyphUtils.calculateTextDimensionWithNoRotation(item.getText(), getTextAttr(), resolution).getWidth());
            }
        }
        return width + LegendItem.ICON_SIZE + 3 * CELL_PADDING;
    }

    /**
     * @return the height the sheet needs: a header row plus one row per series
     */
    public double preferredHeight(int resolution) {
        // With 3 series and a row height of 18 this is 18 * 4 = 72.
        return rowHeight(resolution) * (values.length + 1);
    }

    @Override
    public void draw(Graphics g, int resolution) {
        Rectangle2D b = getBounds();
        // Nothing is painted before bounds are set or when there are no categories.
        if (b == null || categories.length == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        double rh = rowHeight(resolution);
        // E.g. bounds ending at x 500, beginX 100 and 4 categories give columns 100 wide.
        double unit = unitLength > 0 ? unitLength : (b.getMaxX() - beginX) / Math.max(1, categories.length);
        // The name column is as wide as getSeriesNameWidth but never starts left of the bounds, so
        // it is narrowed when beginX leaves too little room.
        double nameLeft = Math.max(b.getX(), beginX - getSeriesNameWidth(resolution));
        TextAttr attr = getTextAttr();
        Color lineColor = getBorderColor() == null ? Color.black : getBorderColor();
        g2d.setPaint(lineColor);
        // A border style of 0 is replaced by style 1 so the grid lines still get a stroke.
        g2d.setStroke(GraphHelper.getStroke(getBorderStyle() == 0 ? 1 : getBorderStyle()));
        double right = beginX + unit * categories.length;
        // Draws values.length + 2 horizontal lines: the top of the header, then the bottom of each
        // row; the top line starts at beginX because the header row has no name cell, e.g. 2
        // series give 4 lines.
        for (int r = 0; r <= values.length + 1; r++) {
            double y = b.getY() + r * rh;
            g2d.draw(new Line2D.Double(r == 0 ? beginX : nameLeft, y, right, y));
        }
        // One vertical line per column edge, categories.length + 1 in all, spanning header and
        // value rows.
        for (int c = 0; c <= categories.length; c++) {
            double x = beginX + c * unit;
            g2d.draw(new Line2D.Double(x, b.getY(), x, b.getY() + rh * (values.length + 1)));
        }
        // Left edge of the name column, from under the header row down to the bottom.
        g2d.draw(new Line2D.Double(nameLeft, b.getY() + rh, nameLeft, b.getY() + rh * (values.length + 1)));
        for (int c = 0; c < categories.length; c++) {
            drawCell(g2d, categories[c], beginX + c * unit, b.getY(), unit, rh, attr, resolution);
        }
        for (int s = 0; s < values.length; s++) {
            double y = b.getY() + (s + 1) * rh;
            if (s < legendItems.length && legendItems[s] != null) {
                // The stored item is cloned so that setting its text attribute and bounds here
                // acts on the copy, not on the legendItems entry; if cloning fails the name cell
                // stays empty.
                LegendItem item = (LegendItem) cloneItem(legendItems[s]);
                if (item != null) {
                    item.setTextAttr(attr);
                    item.setBounds(new Rectangle2D.Double(nameLeft + CELL_PADDING, y, beginX - nameLeft - CELL_PADDING, rh));
                    item.draw(g2d, resolution);
                }
            }
            for (int c = 0; c < categories.length; c++) {
                drawCell(g2d, valueText(s, c), beginX + c * unit, y, unit, rh, attr, resolution);
            }
        }
        // The caller's stroke and paint are put back so later glyphs draw with them.
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    private Object cloneItem(LegendItem item) {
        try {
            return item.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    private void drawCell(Graphics2D g2d, String text, double x, double y, double w, double h, TextAttr attr, int resolution) {
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(text, attr, resolution);
        // Centres the text in its cell, e.g. a 30-wide text in a 100-wide cell starts 35 in from
        // the left edge.
        Rectangle2D cell = new Rectangle2D.Double(x + (w - dim.getWidth()) / 2, y + (h - dim.getHeight()) / 2, dim.getWidth(), dim.getHeight());
        GlyphUtils.drawStrings(g2d, text, attr, cell, resolution);
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Cells are written as the same text draw paints, so null cells appear as empty strings
        // rather than numbers.
        JSONObject jo = super.toJSONObject(repo);
        JSONArray cates = new JSONArray();
        for (String c : categories) {
            cates.put(c);
        }
        jo.put("categories", cates);
        JSONArray rows = new JSONArray();
        for (int s = 0; s < values.length; s++) {
            JSONArray row = new JSONArray();
            for (int c = 0; c < categories.length; c++) {
                row.put(valueText(s, c));
            }
            rows.put(row);
        }
        jo.put("values", rows);
        jo.put("beginX", beginX);
        jo.put("unitLength", unitLength);
        return jo;
    }

    @Override
    public JSONObject toVanJSONObject(Repository repo) throws JSONException {
        // The vancharts form carries only the enabled flag and the border; a missing border colour
        // is sent as black, as in draw.
        JSONObject jo = JSONObject.create();
        jo.put("enabled", true);
        jo.put("borderColor", StableUtils.javaColorToCSSColor(getBorderColor() == null ? Color.black : getBorderColor()));
        jo.put("borderWidth", GraphHelper.getLineStyleSize(getBorderStyle()));
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DataSheetGlyph cloned = (DataSheetGlyph) super.clone();
        // The clone gets its own legendItems and categories arrays, though the LegendItem objects
        // in them are shared.
        cloned.legendItems = legendItems.clone();
        cloned.categories = categories.clone();
        return cloned;
    }
}
