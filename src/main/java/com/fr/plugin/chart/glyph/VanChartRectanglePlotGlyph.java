package com.fr.plugin.chart.glyph;

import com.fr.chart.base.AttrBackground;
import com.fr.base.background.ColorBackground;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.AxisGlyphProviderInterface;
import com.fr.plugin.chart.base.AttrSeriesStackAndAxis;
import com.fr.plugin.chart.base.Position;
import com.fr.plugin.chart.glyph.axis.VanChartBaseAxisGlyph;
import com.fr.plugin.chart.glyph.axis.VanChartCategoryAxisGlyph;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.awt.Graphics;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The glyph of a VanChart plot drawn against x and y axes: it holds the axis glyphs and puts
 * them into the chart's JSON ("xAxis", "yAxis") beside the series.
 */
public abstract class VanChartRectanglePlotGlyph extends VanChartPlotGlyph implements AxisGlyphProviderInterface {

    protected java.util.Map<String, com.fr.general.Background> legendBackgroundMap = new java.util.HashMap<String, com.fr.general.Background>();

    protected java.util.List<String> legendItemList = new java.util.ArrayList<String>();

    protected List<AxisGlyph> xAxisGlyphList = new ArrayList<AxisGlyph>();

    protected List<AxisGlyph> yAxisGlyphList = new ArrayList<AxisGlyph>();

    /**
     * Sets the names the legend lists, in order.
     */
    public void setLegendItemList(List<String> legendItemList) {
        // The caller's list is kept, not copied, so later changes to it show up in the legend and
        // in getLegendSeriesSize.
        this.legendItemList = legendItemList;
    }

    public int getLegendSeriesSize() {
        return legendItemList.size();
    }

    /**
     * @return a colour for each legend item
     */
    public Color[] createColors4Legend() {
        // One default colour is made for each legend name, so an empty legend list gives no
        // colours.
        return getDefaultColors(getLegendSeriesSize());
    }

    /**
     * @return the items of the data sheet: those of the legend
     */
    public LegendItem[] createDataSheetLegendItems() {
        return createLegendItems();
    }

    protected DataSheetGlyph initDataSheetGlyph(FRFont font, Format format, DataSheet dataSheet) {
        return new DataSheetGlyph(font, format, dataSheet);
    }

    /**
     * @return the series of the index-th legend item
     */
    protected VanChartDataSeries getSeriesFromAll(int index) {
        return getSeries(index);
    }

    /**
     * @return the colour of the series' line: its own colour, else the colour of its place
     */
    protected Color getAttrLineColor(VanChartDataSeries series, Color[] colors) {
        AttrBackground color = series.getColor();
        if (color != null && color.getSeriesBackground() instanceof ColorBackground) {
            return ((ColorBackground) color.getSeriesBackground()).getColor();
        }
        // Negative indexes are made positive and large ones wrap round the palette: with 5
        // colours, index 7 and index -2 both get colour 2. An empty colours array makes the modulo
        // throw, so callers must pass at least one colour.
        return colors[Math.abs(series.getSeriesIndex()) % colors.length];
    }

    public List<AxisGlyph> getXAxisGlyphList() {
        return xAxisGlyphList;
    }

    public List<AxisGlyph> getYAxisGlyphList() {
        return yAxisGlyphList;
    }

    public void setXAxisGlyphList(List<AxisGlyph> xAxisGlyphList) {
        // The given list is kept as it is, so addXAxisGlyph adds into the caller's list.
        this.xAxisGlyphList = xAxisGlyphList;
    }

    public void setYAxisGlyphList(List<AxisGlyph> yAxisGlyphList) {
        this.yAxisGlyphList = yAxisGlyphList;
    }

    public void addXAxisGlyph(AxisGlyph axisGlyph) {
        xAxisGlyphList.add(axisGlyph);
    }

    public void addYAxisGlyph(AxisGlyph axisGlyph) {
        yAxisGlyphList.add(axisGlyph);
    }

    /**
     * Draws the plot's background and its axes.
     */
    public void drawInfo(Graphics g, int resolution) {
        // The background is drawn first so the axes paint over it. The x axes come before the y
        // axes, so the y axes lie on top where they cross.
        drawInfo(g);
        for (AxisGlyph axis : xAxisGlyphList) {
            axis.draw(g, resolution);
        }
        for (AxisGlyph axis : yAxisGlyphList) {
            axis.draw(g, resolution);
        }
    }

    /**
     * Sets the range of a category axis; the plots with category axes work it out.
     */
    protected void initCategoryAxisMinAndMaxValue(int axisIndex, VanChartCategoryAxisGlyph cateGlyph) {
    }

    /**
     * Sets the range of a value axis; the plots work it out from their values.
     */
    protected void initValueAxisGlyphMinMaxValue(int axisIndex, VanChartBaseAxisGlyph axisGlyph) {
    }

    /**
     * @return the y axis the stack-and-axis setting names (the first without one)
     */
    public int getValueAxisIndex(AttrSeriesStackAndAxis stackAndAxis) {
        // A series with no stack-and-axis setting is measured against the first y axis (index 0).
        return stackAndAxis == null ? 0 : stackAndAxis.getYAxisIndex();
    }

    /**
     * @return the x axis the stack-and-axis setting names (the first without one)
     */
    public int getCateAxisIndex(AttrSeriesStackAndAxis stackAndAxis) {
        return stackAndAxis == null ? 0 : stackAndAxis.getXAxisIndex();
    }

    /**
     * @return the index-th x axis when it is a value axis glyph, else null
     */
    public VanChartBaseAxisGlyph getCateAxis(int index) {
        // An index outside the list gives null instead of throwing, the same as an axis of another
        // kind.
        if (index < 0 || index >= xAxisGlyphList.size()) {
            return null;
        }
        AxisGlyph axis = xAxisGlyphList.get(index);
        return axis instanceof VanChartBaseAxisGlyph ? (VanChartBaseAxisGlyph) axis : null;
    }

    /**
     * Adds the values of the series to the totals by stack and category: stacked series add up
     * under their stack, every other series stands alone under its own key.
     */
    public void getSeriesValue(Map<String, Map<String, Number>> dimensionMap, VanChartDataSeries series, AttrSeriesStackAndAxis stackAndAxis, VanChartBaseAxisGlyph cateGlyph) {
        // Percent stacking counts as stacking here, so those values are summed too.
        boolean stacked = stackAndAxis != null && (stackAndAxis.isStacked() || stackAndAxis.isPercentStacked());
        // All stacked series on the same y axis share one map: two stacked series on axis 1 both
        // add into "stack1". Unstacked series stay apart under their names, so two series with the
        // same name also share a map.
        String key = stacked ? "stack" + stackAndAxis.getYAxisIndex() : getDataMapKey(series);
        Map<String, Number> values = dimensionMap.get(key);
        if (values == null) {
            values = new java.util.HashMap<String, Number>();
            dimensionMap.put(key, values);
        }
        for (int i = 0; i < series.getDataPointCount(); i++) {
            VanChartDataPoint point = series.getDataPoint(i);
            // Points without a value are skipped, so they neither add to a total nor replace an
            // earlier value.
            if (point.isValueIsNull()) {
                continue;
            }
            Number old = values.get(point.getCategoryName());
            // Stacked values add up per category: 3 and then 4 under "A" give 7.0, stored as a
            // double. Unstacked, a later point with the same category replaces the earlier value.
            values.put(point.getCategoryName(), stacked && old != null ? old.doubleValue() + point.getValue() : point.getValue());
        }
    }

    /**
     * @return the key the values of the series are kept under: its name
     */
    public String getDataMapKey(VanChartDataSeries series) {
        return series.getSeriesName();
    }

    /**
     * Puts the x axes into the JSON (as "xAxis").
     */
    public void addXAxisJSON(JSONObject jo, Repository repository) throws JSONException {
        jo.put("xAxis", axesJSON(xAxisGlyphList, repository));
    }

    /**
     * Puts the y axes into the JSON (as "yAxis").
     */
    public void addYAxisJSON(JSONObject jo, Repository repository) throws JSONException {
        jo.put("yAxis", axesJSON(yAxisGlyphList, repository));
    }

    /**
     * The axes go into the array in list order, so an axis index from a stack-and-axis setting
     * matches its place in the JSON.
     */
    private static JSONArray axesJSON(List<AxisGlyph> axes, Repository repository) throws JSONException {
        JSONArray array = new JSONArray();
        for (AxisGlyph axis : axes) {
            array.put(axis.toJSONObject(repository));
        }
        return array;
    }

    /**
     * Puts the axes beside the series.
     */
    @Override
    public void addOtherJSON(JSONObject jo, Repository repository, VanChartGlyph chartGlyph) throws JSONException {
        // The series JSON goes in first and the axes after it. A put replaces any earlier value
        // under the same key.
        super.addOtherJSON(jo, repository, chartGlyph);
        addXAxisJSON(jo, repository);
        addYAxisJSON(jo, repository);
    }

    /**
     * Puts the polar coordinates of a plot drawn in them into the JSON; a rectangle plot has none.
     */
    public void addPolarJSON(JSONObject jo, Repository repository) throws JSONException {
    }

    /**
     * @return where the plot stands in a combined chart; a rectangle plot takes the whole plot
     * area (null)
     */
    public Position getPosition() {
        return null;
    }

    /**
     * @return the number of categories: the most points of a series
     */
    public int getCategoryNum() {
        // With no series the count is 0. Series of different lengths give the length of the
        // longest.
        int count = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            count = Math.max(count, getSeries(i).getDataPointCount());
        }
        return count;
    }

    /**
     * Decides where the labels of the x axis stand; the plots with category axes decide.
     */
    protected void initXAxisLabelDrawPosition(int index, VanChartBaseAxisGlyph cateGlyph) {
    }

    /**
     * Draws the labels of the axis between its ticks (bars, not points, stand on a category).
     */
    public void setAxisLabelDrawBetween(VanChartBaseAxisGlyph cateGlyph) {
        cateGlyph.setDrawBetweenTick(true);
    }

    /**
     * Sets the default range of the bands of the series of the given indexes; plain series have
     * no bands.
     */
    public void initDataSeriesBandsDefaultMinMaxValue(double min, double max, List<Integer> seriesIndexes) {
    }
}
