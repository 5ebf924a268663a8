package com.fr.chart.chartglyph;

import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.chartdata.model.NormalDataModel;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.Result;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The plot area of a chart: holds the data series, lays out the axes and the series' shapes in
 * its bounds and paints them. The shapes are in plot coordinates, with (0, 0) at the top left of
 * the bounds.
 */
public abstract class PlotGlyph extends RectangleGlyph {

    private static final long serialVersionUID = 5140211385463391066L;

    /** label above the point */
    public static final int LABEL_TOP = 1;
    /** label below the point */
    public static final int LABEL_BOTTOM = 3;
    /** label in the middle of the shape */
    public static final int LABEL_CENTER = 0;
    /**
     * Space between a label and its point's bounds.
     */
    protected static final double LABEL_GAP = 2;
    protected static final double MARKERRAD = 3.5;

    private List<DataSeries> seriesList = new ArrayList<DataSeries>();
    protected ConditionCollection conditionCollection = new ConditionCollection();
    private NameJavaScriptGroup hotHyperLink;
    private AttrContents hotTooltipStyle;
    private boolean isNullValueBreak = true;
    private int autoRefreshPerSecond = 0;
    private AttrFillStyle plotFillStyle;
    protected int plotStyle = 0;
    private boolean seriesDragEnable = false;
    private DataProcessor dataProcessor = new NormalDataModel();
    private Background wholeChartBackground;
    /**
     * Rebuilt on each dealLabelBoundsInOrder call and not serialized.
     */
    private transient List<Rectangle2D> placedLabelBounds = new ArrayList<Rectangle2D>();

    public void addSeries(DataSeries series) {
        seriesList.add(series);
    }

    public void removeAllSeries() {
        seriesList.clear();
    }

    public DataSeries getSeries(int index) {
        return seriesList.get(index);
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    /**
     * @return the largest number of points in a series
     */
    public int getCategoryCount() {
        // Series may differ in length; the longest one sets the count, and with no series it is 0.
        int count = 0;
        for (DataSeries series : seriesList) {
            count = Math.max(count, series.getDataPointCount());
        }
        return count;
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        // Null is replaced by an empty collection, so condition lookups need no null check.
        this.conditionCollection = conditionCollection == null ? new ConditionCollection() : conditionCollection;
    }

    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
        this.hotHyperLink = hotHyperLink;
    }

    public AttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }

    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    public boolean isNullValueBreak() {
        return isNullValueBreak;
    }

    public void setIsNullValueBreak(boolean isNullValueBreak) {
        this.isNullValueBreak = isNullValueBreak;
    }

    public int getAutoRefreshPerSecond() {
        return autoRefreshPerSecond;
    }

    public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
        this.autoRefreshPerSecond = autoRefreshPerSecond;
    }

    public AttrFillStyle getPlotFillStyle() {
        return plotFillStyle;
    }

    public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
        this.plotFillStyle = plotFillStyle;
    }

    public int getPlotStyle() {
        return plotStyle;
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    public boolean isSeriesDragEnable() {
        return seriesDragEnable;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    public DataProcessor getDataProcessor() {
        return dataProcessor;
    }

    public void setDataProcessor(DataProcessor dataProcessor) {
        this.dataProcessor = dataProcessor;
    }

    public Background getWholeChartBackground() {
        return wholeChartBackground;
    }

    public void setWholeChartBackground(Background wholeChartBackground) {
        this.wholeChartBackground = wholeChartBackground;
    }

    /**
     * @return one colour per series: the plot's fill colours when set, else the chart palette,
     * repeated as needed
     */
    public Color[] createColors4Series() {
        // At least one colour even with no series, so colors[0] and "% colors.length" never fail.
        int size = Math.max(getSeriesSize(), 1);
        Color[] colors = new Color[size];
        // An empty fill colour list falls back to the palette. Colours repeat by index, e.g. 3
        // series with 2 fill colours get c0, c1, c0.
        List palette = plotFillStyle != null && !plotFillStyle.colorListIsEmpty() ? plotFillStyle.getColorList() : null;
        for (int i = 0; i < size; i++) {
            if (palette != null) {
                colors[i] = (Color) palette.get(i % palette.size());
            } else {
                colors[i] = ChartConstants.CHART_COLOR_ARRAY[i % ChartConstants.CHART_COLOR_ARRAY.length];
            }
        }
        return colors;
    }

    /**
     * Sets every point's share of its category total.
     */
    public void calculateDataPointPercentValue() {
        int categoryCount = getCategoryCount();
        for (int c = 0; c < categoryCount; c++) {
            double total = 0;
            for (DataSeries series : seriesList) {
                if (c < series.getDataPointCount()) {
                    DataPoint dp = series.getDataPoint(c);
                    // Null values add nothing to the total, and points missing from a shorter
                    // series are skipped.
                    if (!dp.isValueIsNull()) {
                        total += Math.abs(dp.getValue());
                    }
                }
            }
            for (DataSeries series : seriesList) {
                if (c < series.getDataPointCount()) {
                    DataPoint dp = series.getDataPoint(c);
                    // Shares use absolute values, e.g. 2 and -6 give a total of 8 and shares of
                    // 0.25 and 0.75. A total of 0 gives 0 for every point.
                    dp.setPercentValue(total == 0 ? 0 : Math.abs(dp.getValue()) / total);
                }
            }
        }
    }

    /**
     * Places the axes (when the plot has any) inside the bounds.
     */
    public abstract void layoutAxisGlyph(int resolution);

    /**
     * Builds the shapes of the series' points and their labels.
     */
    public abstract void layoutDataSeriesGlyph(int resolution);

    /**
     * @return the bounds of a label of the given size next to a point's bounds
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D preferredSize, Rectangle2D bounds, int position) {
        // Centred by default. LABEL_TOP and LABEL_BOTTOM change only y, and any other position,
        // LABEL_CENTER included, stays centred.
        double x = bounds.getX() + (bounds.getWidth() - preferredSize.getWidth()) / 2;
        double y = bounds.getY() + (bounds.getHeight() - preferredSize.getHeight()) / 2;
        if (position == LABEL_TOP) {
            y = bounds.getY() - preferredSize.getHeight() - LABEL_GAP;
        } else if (position == LABEL_BOTTOM) {
            y = bounds.getMaxY() + LABEL_GAP;
        }
        return new Rectangle2D.Double(x, y, preferredSize.getWidth(), preferredSize.getHeight());
    }

    /**
     * Label bounds for line-like points: above (1), below (3), left (2), right (4) or centred.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition4Line(Dimension2D preferredSize, Rectangle2D bounds, int position) {
        double w = preferredSize.getWidth();
        double h = preferredSize.getHeight();
        double cx = bounds.getCenterX();
        double cy = bounds.getCenterY();
        // Any position not listed here, 1 included, places the label above.
        switch (position) {
            case 2:
                return new Rectangle2D.Double(bounds.getX() - w - LABEL_GAP, cy - h / 2, w, h);
            case 3:
                return new Rectangle2D.Double(cx - w / 2, bounds.getMaxY() + LABEL_GAP, w, h);
            case 4:
                return new Rectangle2D.Double(bounds.getMaxX() + LABEL_GAP, cy - h / 2, w, h);
            case 0:
                return new Rectangle2D.Double(cx - w / 2, cy - h / 2, w, h);
            default:
                return new Rectangle2D.Double(cx - w / 2, bounds.getY() - h - LABEL_GAP, w, h);
        }
    }

    /**
     * @return where the labels of the point go, from its AttrContents condition (above by default)
     */
    protected int getLabelPosition(DataPoint dataPoint) {
        // The cast needs the data point to be a Result.
        DataSeriesCondition contents = conditionCollection.getDataSeriesCondition(AttrContents.class, (Result) dataPoint);
        if (contents instanceof AttrContents) {
            return ((AttrContents) contents).getPosition();
        }
        return LABEL_TOP;
    }

    /**
     * Sizes and places the label of a point beside the point's shape.
     */
    public void dealDataPointLabel(DataPoint dataPoint, int resolution) {
        TextGlyph label = dataPoint.getDataLabel();
        Shape shape = dataPoint.getShape();
        // With no text or no shape there is nothing to place against.
        if (label == null || shape == null || label.getText() == null) {
            return;
        }
        Dimension2D dim = label.preferredDimension(resolution);
        Rectangle2D bounds = getDataPointLabelBoundsWithPosition(dim, shape.getBounds2D(), getLabelPosition(dataPoint));
        label.setBounds(bounds);
    }

    /**
     * Moves labels that overlap a label placed before them up (or down when that leaves the
     * plot) until they no longer overlap; labels that still do not fit are hidden.
     */
    public void dealLabelBoundsInOrder() {
        // Reset on each call, so labels from an earlier layout don't block new ones.
        placedLabelBounds = new ArrayList<Rectangle2D>();
        Rectangle2D plot = getBounds();
        // Series order, then category order: earlier labels keep their place and later ones move.
        for (DataSeries series : seriesList) {
            for (int i = 0; i < series.getDataPointCount(); i++) {
                DataPoint dataPoint = series.getDataPoint(i);
                TextGlyph label = dataPoint.getDataLabel();
                // Labels that are hidden, invisible or unplaced are skipped and block nothing.
                if (label == null || label.getBounds() == null || !label.isVisible()) {
                    continue;
                }
                Rectangle2D b = label.getBounds();
                // Only sideways overflow is handled here. The bounds are read again because the
                // handler may replace or clear them.
                if (plot != null && (b.getX() < 0 || b.getMaxX() > plot.getWidth())) {
                    dealLabelBoundsOutPlotBounds(b, null, dataPoint, placedLabelBounds, i);
                    b = label.getBounds();
                    if (b == null) {
                        continue;
                    }
                }
                Rectangle2D moved = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
                int tries = 0;
                // The label first steps up by its own height. Once a step would go above 0, it
                // steps down instead and stays going down. For example, a label 12 high at y 5
                // goes to 17, not -7.
                double step = -moved.getHeight();
                // At most 10 moves, so the loop ends even in a crowded plot.
                while (overlapsPlaced(moved) && tries < 10) {
                    if (moved.getY() + step < 0) {
                        step = moved.getHeight();
                    }
                    moved.setRect(moved.getX(), moved.getY() + step, moved.getWidth(), moved.getHeight());
                    tries++;
                }
                if (overlapsPlaced(moved)) {
                    // A label that still overlaps is hidden with null bounds and is not added to
                    // the placed list.
                    label.setBounds(null);
                    continue;
                }
                label.setBounds(moved);
                placedLabelBounds.add(moved);
            }
        }
    }

    /**
     * Handles a label that sticks out of the plot sideways: moves it back inside.
     *
     * @param labelBounds   the label bounds, changed in place
     * @param guideLine     the guide line from the point to the label, if any
     * @param dataPoint     the point of the label
     * @param placedLabels  the bounds of the labels placed so far
     * @param categoryIndex the category of the point
     */
    protected void dealLabelBoundsOutPlotBounds(Rectangle2D labelBounds, GeneralPath guideLine, DataPoint dataPoint, List placedLabels, int categoryIndex) {
        Rectangle2D plot = getBounds();
        if (plot == null || dataPoint.getDataLabel() == null) {
            return;
        }
        // x is clamped to 0..(plot width − label width), e.g. plot 400 and label 50 at x 380 gives
        // 350. A label wider than the plot ends up at 0.
        double x = Math.max(0, Math.min(labelBounds.getX(), plot.getWidth() - labelBounds.getWidth()));
        labelBounds.setRect(x, labelBounds.getY(), labelBounds.getWidth(), labelBounds.getHeight());
        dataPoint.getDataLabel().setBounds(labelBounds);
    }

    private boolean overlapsPlaced(Rectangle2D r) {
        // A linear scan, so placing n labels takes on the order of n² checks.
        for (Rectangle2D placed : placedLabelBounds) {
            if (placed.intersects(r)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the order in which the series are painted (the series index list by default)
     */
    public int[] getDrawSequence() {
        // Subclasses may reorder this; drawSeries skips indexes that are out of range.
        int[] sequence = new int[getSeriesSize()];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = i;
        }
        return sequence;
    }

    /**
     * Paints the plot background, then what sits behind the series (axes, grids) through
     * drawInfo, the series, their trend lines and labels. Translates to the bounds first.
     */
    @Override
    public void draw(Graphics g, int resolution) {
        Rectangle2D b = getBounds();
        if (b == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        if (!drawOverridden()) {
            // Plots that override draw paint their background and axes themselves (drawInfo)
            // before calling this for the series.
            drawInfo(g2d);
        }
        // Series shapes are in plot coordinates, so the origin moves to the bounds. Moving it back
        // leaves later drawing on the same Graphics in chart coordinates.
        g2d.translate(b.getX(), b.getY());
        drawSeries(g2d, resolution);
        g2d.translate(-b.getX(), -b.getY());
    }

    private boolean drawOverridden() {
        try {
            // getMethod finds the runtime class's public draw(Graphics, int). Any declaring class
            // other than these two means a subclass overrides draw. This runs by reflection on
            // every draw.
            Class<?> declaring = getClass().getMethod("draw", Graphics.class, int.class).getDeclaringClass();
            return declaring != PlotGlyph.class && declaring != RectanglePlotGlyph.class;
        } catch (NoSuchMethodException e) {
            // draw is public here, so getMethod always finds it; this branch only satisfies the
            // checked exception.
            return false;
        }
    }

    /**
     * Paints what lies behind the series, in the chart's coordinates: the plot background; plots
     * with axes add them.
     */
    public void drawInfo(Graphics g) {
        paint(g);
    }

    protected void drawSeries(Graphics g, int resolution) {
        int[] sequence = getDrawSequence();
        // Each series' shapes and chart style go in sequence order. Trend lines follow for all
        // series and labels come last, so they are on top.
        for (int index : sequence) {
            if (index >= 0 && index < getSeriesSize()) {
                DataSeries series = getSeries(index);
                series.draw(g, resolution);
                series.drawChartStyle(g);
            }
        }
        for (DataSeries series : seriesList) {
            series.drawTrendLine(g, resolution);
        }
        for (DataSeries series : seriesList) {
            series.drawLabel(g, resolution);
        }
    }


    @Override
    public Iterator selectableChildren() {
        return seriesList.iterator();
    }

    /**
     * Works out each point's tooltip and hyperlink for the browser.
     */
    public void dealPlotHotAttr(Repository repo) {
        for (DataSeries series : seriesList) {
            for (int i = 0; i < series.getDataPointCount(); i++) {
                DataPoint dp = series.getDataPoint(i);
                if (hotTooltipStyle != null) {
                    dp.setTooltip(dp.createHotTooltip(hotTooltipStyle));
                }
                // Hyperlinks are added only for a non-empty group; tooltips are added whenever a
                // style is set.
                if (hotHyperLink != null && hotHyperLink.size() > 0) {
                    dp.setHyperlink(dp.createDataPointHotHyperLink(hotHyperLink, repo));
                }
            }
        }
    }

    public boolean isNeedDealHotHyperlink() {
        return hotHyperLink != null && hotHyperLink.size() > 0;
    }

    /**
     * The data sheet under the plot; plots without categories have none.
     */
    public DataSheetGlyph createDataSheetGlyph(DataSheet dataSheet, LegendItem[] legendItems) {
        return null;
    }

    public boolean isSupportLegend() {
        return true;
    }

    public boolean isSupportZoom() {
        return false;
    }

    public boolean isZoom() {
        return false;
    }

    public boolean is3DPlotGlyph() {
        return false;
    }

    public int getAdditionalCanvasCount() {
        return 0;
    }

    protected String getExtraTooltipValue() {
        return "";
    }

    protected String getExtraLabelValue() {
        return "";
    }

    public String getPlotGlyphType() {
        return getClass().getSimpleName();
    }

    public String getChartType() {
        return "";
    }

    public String getVanChartType() {
        return getChartType();
    }

    public String getPlotDetailType() {
        return getPlotGlyphType();
    }

    public String getSmallIconType() {
        return getPlotGlyphType();
    }

    /**
     * The vancharts plot options: tooltip and the general plot settings.
     */
    public JSONObject getPlotOptionsJSON(Repository repo, boolean isJSDraw, ChartWebPara para) throws JSONException {
        JSONObject options = JSONObject.create();
        if (hotTooltipStyle != null) {
            options.put("tooltip", hotTooltipStyle.toTooltipJSONObject(repo, getExtraTooltipValue()));
        }
        // The inverse flag: breaking at null values means not connecting across them.
        options.put("connectNulls", !isNullValueBreak);
        return options;
    }

    public void putPlotBackgroundJSON(JSONObject jo, Repository repo) throws JSONException {
        JSONObject plot = JSONObject.create();
        putBackgroundJSON(plot, repo);
        jo.put("plotBackground", plot);
    }

    /**
     * Puts the series as a JSON array under "series".
     */
    public void addSeriesJSON(JSONObject jo, ConditionCollection collection, Repository repo) throws JSONException {
        JSONArray array = JSONArray.create();
        for (DataSeries series : seriesList) {
            // category scale 1, value unit 1: values go out as they are
            array.put(series.toVanJSONObject(collection, 1, 1, repo));
        }
        jo.put("series", array);
    }

    public void addOtherJSON(JSONObject jo, Repository repo) throws JSONException {
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        JSONArray series = new JSONArray();
        for (DataSeries s : seriesList) {
            series.put(s.toJSONObject(repo));
        }
        jo.put("seriesList", series);
        jo.put("plotStyle", plotStyle);
        jo.put("isNullValueBreak", isNullValueBreak);
        jo.put("seriesDragEnable", seriesDragEnable);
        if (hotTooltipStyle != null) {
            jo.put("hotTooltipStyle", hotTooltipStyle.toJSONObject(repo));
        }
        if (plotFillStyle != null) {
            jo.put("plotFillStyle", plotFillStyle.toJSONObject(repo));
        }
        Rectangle2D b = getBounds();
        if (b != null) {
            // Bounds are in chart coordinates, unlike the series shapes.
            jo.put("bounds", JSONObject.create().put("x", b.getX()).put("y", b.getY())
                    .put("width", b.getWidth()).put("height", b.getHeight()));
        }
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlotGlyph && super.equals(obj)
                && ComparatorUtils.equals(((PlotGlyph) obj).seriesList, seriesList)
                && ((PlotGlyph) obj).plotStyle == plotStyle
                && ((PlotGlyph) obj).isNullValueBreak == isNullValueBreak;
    }

    @Override
    public int hashCode() {
        // Only the series count is hashed. Equal plots have equal series lists, so they hash
        // alike.
        return seriesList.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PlotGlyph cloned = (PlotGlyph) super.clone();
        // Series are deep-copied, so editing the clone's series leaves the original's alone. The
        // clone also starts with no placed labels.
        cloned.seriesList = new ArrayList<DataSeries>();
        for (DataSeries series : seriesList) {
            cloned.seriesList.add((DataSeries) series.clone());
        }
        cloned.placedLabelBounds = new ArrayList<Rectangle2D>();
        return cloned;
    }
}
