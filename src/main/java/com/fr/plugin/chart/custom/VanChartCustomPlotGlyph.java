/*
 * Combines several child plot glyphs into one multi-chart plot, delegating layout, drawing, legend
 * building and JSON output to the children held in customPlotGlyphList. A child's index in that
 * list is its plot index: children listed in useStandardAxisOrder share this plot's x and y axis
 * lists and bounds, while the others get the whole plot rectangle and, when listed in
 * useDiffAxisOrder, lay out their own axes. Axis ranges and label positions are computed only from
 * series whose axis plot type is RECTANGLE. JSON output merges the children's plot options,
 * series, separate axes grouped by axis plot type and radar polar options, and tags entries with
 * "plotIndex" so that getPlotGlyphWithSeriesJSON can map a series back to its child. The order
 * lists and legendParentGlyphMap are used without null checks, so they must be set before layout,
 * drawing or legend creation.
 */
package com.fr.plugin.chart.custom;

import com.fr.base.background.ColorBackground;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.extended.chart.ToHyperlinkJSONHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.AxisGlyphProviderInterface;
import com.fr.plugin.chart.AxisPlotTypeWithIndex;
import com.fr.plugin.chart.VanChartPositionPlotGlyph;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrSeriesStackAndAxis;
import com.fr.plugin.chart.base.Position;
import com.fr.plugin.chart.custom.type.CustomStyle;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.glyph.VanChartRectanglePlotGlyph;
import com.fr.plugin.chart.glyph.axis.VanChartBaseAxisGlyph;
import com.fr.plugin.chart.glyph.axis.VanChartCategoryAxisGlyph;
import com.fr.plugin.chart.radar.VanChartRadarPlotGlyph;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.AssistUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@EnableMetrics
public class VanChartCustomPlotGlyph extends VanChartRectanglePlotGlyph implements VanChartPositionPlotGlyph{
    /**
     * Selects which preview record method recordWebPreview calls; switching on a null enum throws
     * NullPointerException.
     */
    private CustomStyle customStyle;
    /**
     * The position of a child in this list is the plot index used by the order lists, by the
     * diffAxisMap keys, by the hyperlink keys and by the "plotIndex" JSON field.
     */
    private List<VanChartPlotGlyph> customPlotGlyphList = new ArrayList<>();
    /**
     * Plot indices of children that lay out their own axes in layoutAxisGlyph.
     */
    private List<Integer> useDiffAxisOrder;
    /**
     * Plot indices of children that receive this plot's axis lists and bounds and are drawn
     * without their own info; read by layout, setBounds, setBound4PositionPlot and draw.
     */
    private List<Integer> useStandardAxisOrder;
    /**
     * Maps a legend series name to the child glyph that builds its legend marker;
     * createLegendItems looks up every legend name here.
     */
    private Map<String, VanChartPlotGlyph> legendParentGlyphMap;
    /**
     * Maps a plot index to the axis plot type and axis index of a child with separate axes;
     * children without an entry emit no separate axis JSON and no per-series axis index.
     */
    private Map<Integer, AxisPlotTypeWithIndex> diffAxisMap = new HashMap<>();

    public Map<Integer, AxisPlotTypeWithIndex> getDiffAxisMap() {
        return diffAxisMap;
    }

    public void setDiffAxisMap(Map<Integer, AxisPlotTypeWithIndex> diffAxisMap) {
        this.diffAxisMap = diffAxisMap;
    }

    public void setLegendParentGlyphMap(Map<String, VanChartPlotGlyph> legendParentGlyphMap) {
        this.legendParentGlyphMap = legendParentGlyphMap;
    }

    @Override
    public String getChartType() {
        return "multiCharts";
    }

    /**
     * The raw list is matched with contains(i) on boxed int indices, so it has to hold Integer
     * values.
     */
    public void setUseDiffAxisOrder(List useDiffAxisOrder) {
        this.useDiffAxisOrder = useDiffAxisOrder;
    }

    public void setUseStandardAxisOrder(List useStandardAxisOrder) {
        this.useStandardAxisOrder = useStandardAxisOrder;
    }

    public CustomStyle getCustomStyle() {
        return this.customStyle;
    }

    public void setCustomStyle(CustomStyle customStyle) {
        this.customStyle = customStyle;
    }

    public List<VanChartPlotGlyph> getCustomPlotGlyphList() {
        return customPlotGlyphList;
    }

    public void setCustomPlotGlyphList(List<VanChartPlotGlyph> customPlotGlyphList) {
        this.customPlotGlyphList = customPlotGlyphList;
    }

    @Override
    public LegendItem[] createLegendItems() {
        // Builds one item per legend name rather than per series, so a name shared by several
        // children yields a single item.
        int legendSize = getLegendSeriesSize();
        LegendItem[] legendArr = new LegendItem[legendSize];
        // Recreated on every call; createDataSheetLegendItems reads the backgrounds stored here,
        // so it must run after this method.
        legendBackgroundMap = new HashMap<>();
        Color[] colors = createColors4Legend();
        for (int i = 0, len = legendSize; i < len; i++) {
            VanChartDataSeries ds = getSeriesFromAll(i);
            legendArr[i] = new LegendItem(legendItemList.get(i));
            // The marker comes from the child mapped to the series name, while the series itself
            // is the first match found by getSeriesFromAll.
            LineMarkerIcon markerIcon = legendParentGlyphMap.get(ds.getSeriesName()).getLegendMarkerIcon(ds, colors);
            legendBackgroundMap.put(legendItemList.get(i), markerIcon.getBackground());
            legendArr[i].setLineMarkerIcon(markerIcon);
        }
        return legendArr;
    }

    @Override
    public LegendItem[] createDataSheetLegendItems() {
        // Builds one row per series of this plot, so the same name in two children gives two rows
        // that share one background from legendBackgroundMap.
        int seriesNum = getSeriesSize();
        LegendItem[] legendArr = new LegendItem[seriesNum];
        Color[] colors = createColors4Legend();

        for(int i = 0, len = seriesNum; i < len; i++) {
            VanChartDataSeries ds = getSeries(i);
            legendArr[i] = new LegendItem(ds.getSeriesName());
            LineMarkerIcon markerIcon = ds.getParentGlyph().getLegendMarkerIcon(ds, colors);
            dealMarkerIconCondition4DataSheet(markerIcon, ds, legendBackgroundMap.get(ds.getSeriesName()));
            legendArr[i].setLineMarkerIcon(markerIcon);
        }
        return legendArr;
    }

    @Override
    protected DataSheetGlyph initDataSheetGlyph(FRFont legendFRFont, Format legendFormat, DataSheet dataSheet) {
        // The legend font and format arguments are not used; the data sheet's own font and format
        // are passed instead.
        return new VanChartCustomDataSheetGlyph(dataSheet.getFont(), dataSheet.getFormat(), dataSheet);
    }

    @Override
    protected VanChartDataSeries getSeriesFromAll(int index) {
        // Searches the children in list order and returns the first series with the legend name,
        // so if children 0 and 2 both have "Sales", the series of child 0 is returned.
        String seriesName = legendItemList.get(index);
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            VanChartPlotGlyph glyph = customPlotGlyphList.get(i);
            for (int j = 0; j < glyph.getSeriesSize(); j++) {
                if (ComparatorUtils.equals(seriesName, glyph.getSeries(j).getSeriesName())) {
                    return glyph.getSeries(j);
                }
            }
        }
        // A name with no match still yields a new empty series, never null.
        return new VanChartDataSeries();
    }

    @Override
    protected Color getAttrLineColor(VanChartDataSeries ds, Color[] colors) {
        // A plain color background set on the series wins; otherwise the color is taken from the
        // palette by the series' position in the legend.
        AttrBackground color = ds.getColor();
        if (color != null && color.getSeriesBackground() instanceof ColorBackground) {
            return ((ColorBackground) color.getSeriesBackground()).getColor();
        }
        return colors[getSeriesIndex4Legend(ds)];
    }

    /**
     * Returns the first legend position whose name equals the series name, or -1 when the name is
     * not in the legend.
     */
    private int getSeriesIndex4Legend(VanChartDataSeries ds) {
        for (int i = 0; i < legendItemList.size(); i++) {
            if (ComparatorUtils.equals(legendItemList.get(i), ds.getSeriesName())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void layoutAxisGlyph(Rectangle2D rshape, int xyCalculatePattern) {
        // Children that do not share the standard axes get the full rectangle before any axis
        // layout runs.
        setBound4PositionPlot(rshape);
        /**
         * 下面这一步如果有x轴和y轴才去处理一下。
         */
        if (this.xAxisGlyphList.size() != 0 && this.yAxisGlyphList.size() != 0) {
            super.layoutAxisGlyph(rshape, xyCalculatePattern);
        }
        // Standard children receive this plot's axis lists; children with separate axes lay theirs
        // out in the same rectangle.
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            if (useStandardAxisOrder.contains(i)) {
                dealAxisGlyph4RectanglePlot(i);
            }
            if (useDiffAxisOrder.contains(i)) {
                customPlotGlyphList.get(i).layoutAxisGlyph(rshape, xyCalculatePattern);
            }
        }
    }

    @Override
    public JSONObject getPlotOptionsJSON(Repository parameter, boolean frontEnd, ChartWebPara para) throws JSONException {
        // Each child's options are added under its chart type with its plot index, except children
        // whose options go on every series instead, see getPlotOptions4Series.
        JSONObject customPlotJSON = super.getPlotOptionsJSON(parameter, frontEnd, para);
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            VanChartPlotGlyph glyph = customPlotGlyphList.get(i);
            if (CustomPlotGlyphFactory.isAddPlotOption4Series(glyph)) {
                continue;
            }
            JSONObject json = glyph.getPlotOptionsJSON(parameter, frontEnd, para);
            json.put("plotIndex", i);
            customPlotJSON.put(glyph.getChartType(), json);
        }
        return customPlotJSON;
    }

    private void dealAxisGlyph4RectanglePlot(int i) {
        // The cast requires every index in useStandardAxisOrder to point to a
        // VanChartRectanglePlotGlyph.
        VanChartRectanglePlotGlyph gl = (VanChartRectanglePlotGlyph) getCustomPlotGlyphList().get(i);
        gl.setXAxisGlyphList(getXAxisGlyphList());
        gl.setYAxisGlyphList(getYAxisGlyphList());
    }

    @Override
    public void layoutDataSeriesGlyph(int xyCalculatePattern) {
        // Series layout is delegated to every child in list order.
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            customPlotGlyphList.get(i).layoutDataSeriesGlyph(xyCalculatePattern);
        }
    }

    @Override
    public void setBounds(RectangularShape vBounds) {
        // Only standard children follow this plot's bounds; the others keep the rectangle given in
        // setBound4PositionPlot.
        this.bounds = vBounds;
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            if (useStandardAxisOrder.contains(i)) {
                customPlotGlyphList.get(i).setBounds(vBounds);
            }
        }
    }

    public void setBound4PositionPlot(RectangularShape vBounds) {
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            if (useStandardAxisOrder.contains(i)) {
                continue;
            }
            customPlotGlyphList.get(i).setBounds(vBounds);
        }
    }

    @Override
    public void draw(Graphics g, int pageIndex) {
        // A negative width or height draws nothing at all, including the info.
        if (getBounds().getWidth() < 0.0 || getBounds().getHeight() < 0.0) {
            return;
        }
        // The info is drawn once for the whole plot, so standard children use drawWithoutInfo,
        // while children with separate axes draw fully.
        drawInfo(g, pageIndex);
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            VanChartPlotGlyph glyph = customPlotGlyphList.get(i);
            if (useStandardAxisOrder.contains(i)) {
                glyph.drawWithoutInfo(g, pageIndex);
            } else {
                glyph.draw(g, pageIndex);
            }
        }
    }

    @Override
    protected void initCategoryAxisMinAndMaxValue(int axisIndex, VanChartCategoryAxisGlyph cateGlyph) {
        // Holds only the category names added during this call, each mapped to the label count
        // before it was added; for example, with two labels present, a new "Q3" maps to 2 and the
        // count becomes 3.
        Map<String, Integer> categoryMap = new HashMap<String, Integer>();
        boolean hasRectangleSeries = false;
        boolean isNeedSetCategory = false;
        for (int i = 0; i < getRectangleSeriesSize(); i++) {
            VanChartDataSeries ds = getRectangleSeries(i);
            AttrSeriesStackAndAxis ssa = ds.getAttrSeriesStackAndAxis();
            // A series with no stack-and-axis attribute belongs to x axis 0.
            int xAxisIndex = ssa == null ? 0 : ssa.getXAxisIndex();
            if (axisIndex == xAxisIndex) {
                hasRectangleSeries = true;
                int dataPointSize = ds.getDataPointCount();
                for (int j = 0; j < dataPointSize; j++) {
                    VanChartDataPoint dp = ds.getDataPoint(j);
                    // A null category name is treated as an empty string, so all null names merge
                    // into a single category.
                    String categoryName = dp.getCategoryName() == null ? "" : dp.getCategoryName();
                    if (!cateGlyph.hasLabel(categoryName)) {
                        categoryMap.put(categoryName.toString(), cateGlyph.getCategoryCount());
                        isNeedSetCategory = true;
                        cateGlyph.addCategoryLabel(categoryName);
                    }
                }
            }
        }
        // The index map is replaced only when at least one new label was added.
        if (isNeedSetCategory) {
            cateGlyph.setCategoryIndexMap(categoryMap);
        }
        // The range runs from 0 to the category count; an axis with no rectangle series gets 0 to
        // 1.
        if (hasRectangleSeries) {
            cateGlyph.initMinMaxValue(0, cateGlyph.getCategoryCount());
        } else {
            cateGlyph.initMinMaxValue(0, 1);
        }
    }

    @Override
    protected void initValueAxisGlyphMinMaxValue(int axisIndex, VanChartBaseAxisGlyph axisGlyph) {
        boolean hasRectangleSeries = false;
        // A percentage axis is fixed to 0 to 1 without reading any series.
        if(axisGlyph.isPercentage()){
            axisGlyph.initMinMaxValue(0, 1);
            return;
        }
        // The extremes start at opposite ends, so the first value read replaces both.
        double minValue = Double.MAX_VALUE;
        double maxValue = -minValue;

        Map<String, Map<String,Number>> dimensionMap = new HashMap<String, Map<String, Number>>();
        int rectangleSeriesSize = getRectangleSeriesSize();
        // Holds positions in the rectangle-only series numbering, not indexes among all series,
        // and is passed to the band defaults.
        List<Integer> rectangleIndex = new ArrayList<Integer>();
        for (int i = 0; i < rectangleSeriesSize; i++) {
            VanChartDataSeries ds = getRectangleSeries(i);
            AttrSeriesStackAndAxis ssa = ds.getAttrSeriesStackAndAxis();
            int yAxisIndex = getValueAxisIndex(ssa);
            VanChartBaseAxisGlyph cateGlyph = getCateAxis(getCateAxisIndex(ssa));
            if (axisIndex == yAxisIndex) {
                getSeriesValue(dimensionMap, ds, ssa, cateGlyph);
                rectangleIndex.add(i);
                hasRectangleSeries = true;
            }
        }

        // Every number stored in the nested map by getSeriesValue counts toward the extremes,
        // whatever its stack and category keys.
        for (String stackValue : dimensionMap.keySet()) {
            Map<String,Number> categoryMap = dimensionMap.get(stackValue);
            for(String categoryValue : categoryMap.keySet()){
                double d = categoryMap.get(categoryValue).doubleValue();
                minValue = Math.min(d, minValue);
                maxValue = Math.max(d, maxValue);
            }
        }

        if (hasRectangleSeries) {
            axisGlyph.initMinMaxValue(minValue, maxValue);
        } else {
            // An axis with no rectangle series falls back to 0 to 100.
            axisGlyph.initMinMaxValue(0, 100);
        }

        // Band defaults use the axis's own min and max after initMinMaxValue, not the raw
        // extremes.
        initDataSeriesBandsDefaultMinMaxValue(axisGlyph.getMinValue(), axisGlyph.getMaxValue(), rectangleIndex);
    }

    @Override
    public String getDataMapKey(VanChartDataSeries ds) {
        // Prefixing the chart type keeps same-named series of different chart types apart;
        // "column" and "Sales" give "columnSales".
        return ds.getChartType() + ds.getSeriesName();
    }

    /**
     * The index counts only RECTANGLE series: if series 0 and 2 are RECTANGLE and series 1 is not,
     * index 1 returns series 2; an index past the last one returns null.
     */
    private VanChartDataSeries getRectangleSeries(int index) {
        int counter = -1;
        for (int i = 0; i < getSeriesSize(); i++) {
            VanChartDataSeries series = getSeries(i);
            if (series.getAxisPlotType() == AxisPlotType.RECTANGLE){
                counter++;
                if(counter == index){
                    return series;
                }
            }
        }
        return null;
    }

    /**
     * Counts the series that getRectangleSeries can reach, so indexes 0 to this value minus one
     * are valid there.
     */
    private int getRectangleSeriesSize() {
        int counter = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            VanChartDataSeries series = getSeries(i);
            if (series.getAxisPlotType() == AxisPlotType.RECTANGLE){
                counter++;
            }
        }
        return counter;
    }

    @Override
    public void addXAxisJSON(JSONObject posOptions, Repository parameter) throws JSONException {
        // Shared x axes are written only when present, but the separate axes of the children are
        // always appended.
        if(xAxisGlyphList.size() > 0){
            super.addXAxisJSON(posOptions, parameter);
        }
        addDiffAxisJSON(posOptions, parameter, true);
    }

    private void addDiffAxisJSON(JSONObject posOptions, Repository parameter,  boolean isXAxis) throws JSONException {
        // Groups the plot indices of children with separate axes by axis plot type, so each type
        // is written as one array.
        Map<AxisPlotType, List<Integer>> axisPlotMap = new HashMap<>();
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            dealAxisPlotMap(axisPlotMap, i);
        }

        for(AxisPlotType axisPlotType : axisPlotMap.keySet()){
            JSONArray jsonArray = new JSONArray();
            List<Integer> list = axisPlotMap.get(axisPlotType);
            boolean isEmpty = true;
            for(int i = 0; i < list.size(); i++) {
                int index = list.get(i);
                // Children that do not provide axis glyph lists add nothing, and a type whose
                // lists are all empty or null writes no key.
                if (customPlotGlyphList.get(index) instanceof AxisGlyphProviderInterface) {
                    AxisGlyphProviderInterface  agpi = (AxisGlyphProviderInterface) customPlotGlyphList.get(index);
                    List axisGlyphList = isXAxis ? agpi.getXAxisGlyphList() : agpi.getYAxisGlyphList();
                    if(axisGlyphList != null){
                        for(Object axisGlyph : axisGlyphList){
                            // Every element of a child's axis list is cast to AxisGlyph.
                            jsonArray.put(((AxisGlyph)axisGlyph).toJSONObject(parameter));
                            isEmpty = false;
                        }
                    }
                }
            }
            if(!isEmpty){
                posOptions.put(AxisPlotType.getDiffAxisGlyphKey(axisPlotType, isXAxis), jsonArray);
            }
        }
    }

    private void dealAxisPlotMap(Map<AxisPlotType, List<Integer>> axisPlotMap, int i) {
        if (!diffAxisMap.containsKey(i)) {
            return;
        }
        AxisPlotType axisPlotType = diffAxisMap.get(i).getAxisPlotType();
        if(axisPlotMap.containsKey(axisPlotType)){
            axisPlotMap.get(axisPlotType).add(i);
        }else{
            List<Integer> list = new ArrayList<>();
            list.add(i);
            axisPlotMap.put(axisPlotType, list);
        }
    }

    @Override
    public void addYAxisJSON(JSONObject posOptions, Repository parameter) throws JSONException {
        if(yAxisGlyphList.size() > 0){
            super.addYAxisJSON(posOptions, parameter);
        }
        addDiffAxisJSON(posOptions, parameter, false);
    }

    @Override
    public void addOtherJSON(JSONObject chartJSON, Repository parameter, VanChartGlyph chartGlyph) throws JSONException {
        super.addOtherJSON(chartJSON, parameter, chartGlyph);
        // The polar options are added after the base options.
        addPolarJSON(chartJSON, parameter);
    }

    @Override
    public void addPolarJSON(JSONObject posOptions, Repository parameter) throws JSONException {
        // One entry per radar child in list order, holding its position JSON, or an empty object
        // when it has none, plus its shape; "polar" is written even when the array is empty.
        JSONArray polarArray = new JSONArray();
        for (VanChartPlotGlyph plot : customPlotGlyphList) {
            if (plot instanceof VanChartRadarPlotGlyph) {
                VanChartRadarPlotGlyph radarPlot = (VanChartRadarPlotGlyph)plot;
                JSONObject polarOption = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
                if(radarPlot.getPosition() != null){
                    polarOption = radarPlot.getPosition().toJSONObject(parameter);
                }
                polarOption.put("shape", radarPlot.getRadarType().getType());
                polarArray.add(polarOption);
            }
        }
        posOptions.put("polar", polarArray);
    }

    @Override
    public Position getPosition() {
        // The combined plot has no position of its own; radar children supply theirs through
        // addPolarJSON.
        return null;
    }

    @Override
    protected void addNotNullSeriesJSON(JSONObject posOptions, Repository parameter, ChartWebPara para) throws JSONException {
        JSONArray dataArray = new JSONArray();
        // Null children are skipped, and the other children append their series in plot-index
        // order.
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            VanChartPlotGlyph glyph = customPlotGlyphList.get(i);
            if (glyph != null) {
                dealDataSeriesJSON(dataArray, glyph, i, parameter, para);
            }
        }
        posOptions.put("series", dataArray);
    }

    @Override
    protected void recordWebPreview() {
        // Any style without its own case is recorded as column-line.
        switch (getCustomStyle()) {
            case COMMON_COLUMN_LINE:
                recordColumnLine();
                break;
            case COMMON_COLUMN_AREA:
                recordColumnArea();
                break;
            case STACK_COLUMN_LINE:
                recordColumnLineStack();
                break;
            case CUSTOM:
                recordCustom();
                break;
            default:
                recordColumnLine();
        }
    }

    @Focus(id = "preview.com.fr.van.chart.custom.column.line", text = "preview van chart custom column line", source = Original.EMBED)
    protected void recordColumnLine() { }

    @Focus(id = "preview.com.fr.van.chart.custom.column.area", text = "preview van chart custom column area", source = Original.EMBED)
    protected void recordColumnArea() { }

    @Focus(id = "preview.com.fr.van.chart.custom.column.line.stack", text = "preview van chart custom column line stack", source = Original.EMBED)
    protected void recordColumnLineStack() { }

    @Focus(id = "preview.com.fr.van.chart.custom.custom", text = "preview van chart custom custom", source = Original.EMBED)
    protected void recordCustom() { }

    private void dealDataSeriesJSON(JSONArray dataArray, VanChartPlotGlyph glyph, int plotIndex, Repository parameter, ChartWebPara para) throws JSONException {
        // Children flagged by the factory emit one series per category; the others emit one per
        // series.
        if(CustomPlotGlyphFactory.isToCate4Series(glyph)){
            addSeriesJSONWithCate2Series(glyph, parameter, plotIndex, dataArray, para);
        } else {
            addSeriesJSON(glyph, parameter, plotIndex, dataArray, para);
        }
    }

    private void dealDiffAxisIndex(JSONObject json, int plotIndex) throws JSONException {
        // Only children with separate axes get the axis index field; the key is derived from their
        // axis plot type.
        if (!diffAxisMap.containsKey(plotIndex)) {
            return;
        }
        AxisPlotTypeWithIndex axisPlotTypeWithIndex = diffAxisMap.get(plotIndex);
        json.put(AxisPlotType.getDiffAxisGlyphIndexKey4Series(axisPlotTypeWithIndex.getAxisPlotType(), true), axisPlotTypeWithIndex.getIndex());
    }

    private void addSeriesJSON(VanChartPlotGlyph glyph, Repository parameter, int plotIndex, JSONArray dataArray, ChartWebPara para) throws JSONException {
        int seriesSize = glyph.getSeriesSize();
        for (int i = 0; i < seriesSize; i++) {
            VanChartDataSeries ds = glyph.getSeries(i);
            // Each series receives this plot's category count before it serializes itself.
            ds.setCategoryNum(getCategoryNum());
            // A new options object is made for each series, because addSeriesJSON writes that
            // series' fields into it.
            JSONObject json = getPlotOptions4Series(glyph, parameter, para, plotIndex);
            ds.addSeriesJSON(json, parameter, para);
            dealDiffAxisIndex(json, plotIndex);
            dataArray.put(json);
        }
    }

    private JSONObject getPlotOptions4Series(VanChartPlotGlyph glyph, Repository parameter, ChartWebPara para, int plotIndex) throws JSONException {
        // The object stays empty unless the child's options go on each series, in which case it
        // carries the full options plus the plot index.
        JSONObject json = new JSONObject();
        if (CustomPlotGlyphFactory.isAddPlotOption4Series(glyph)) {
            json = glyph.getPlotOptionsJSON(parameter, true, para);
            json.put("plotIndex", plotIndex);
        }
        return json;
    }

    @Override
    protected void initXAxisLabelDrawPosition(int index, VanChartBaseAxisGlyph cateGlyph) {
        // Labels are drawn between ticks when at least one RECTANGLE series on this x axis has a
        // chart type other than "area"; axes with only area series keep the default placement.
        boolean hasRectangleSeries = false;
        for (int i = 0; i < getSeriesSize(); i++) {
            VanChartDataSeries ds = getSeries(i);
            AttrSeriesStackAndAxis ssa = ds.getAttrSeriesStackAndAxis();
            int xAxisIndex = ssa == null ? 0 : ssa.getXAxisIndex();
            if(xAxisIndex == index && ds.getAxisPlotType() == AxisPlotType.RECTANGLE && !ComparatorUtils.equals(ds.getChartType(), "area")){
                hasRectangleSeries = true;
                break;
            }
        }
        if (hasRectangleSeries) {
            setAxisLabelDrawBetween(cateGlyph);
        }
    }

    /**
     *
     *  把分类当做系列
     */
    private void addSeriesJSONWithCate2Series(VanChartPlotGlyph glyph, Repository parameter, int plotIndex, JSONArray dataArray, ChartWebPara para) throws JSONException {
        // With 2 series and 3 categories this emits 3 series JSON objects, each holding point i of
        // both series.
        int categoryCount = glyph.getCategoryCount();
        int seriesCount = glyph.getSeriesSize();
        // This base object is filled with data only in the branch with no categories.
        JSONObject json = getPlotOptions4Series(glyph, parameter, para, plotIndex);
        if(categoryCount > 0){
            for (int i = 0; i < categoryCount; i++) {
                JSONObject cateJson = getPlotOptions4Series(glyph, parameter, para, plotIndex);
                JSONArray data_array = new JSONArray();
                String categoryName = "";
                for (int j = 0; j < seriesCount; j++) {
                    DataSeries ds = (DataSeries)glyph.getSeries(j);
                    // Each series must have at least categoryCount points, since point i is read
                    // from every one.
                    DataPoint dp = ds.getDataPoint(i);
                    // The name written is the category of the last series' point i.
                    categoryName = dp.getCategoryName();
                    data_array.put(dp.toJSONObject(parameter));
                }
                cateJson.put("name", categoryName);
                cateJson.put("data", data_array);
                cateJson.put("type", glyph.getChartType());
                dealDiffAxisIndex(cateJson, plotIndex);
                dataArray.put(cateJson);
            }
        } else if(seriesCount > 0){
            // With no categories, a single series lists each series name as an "x" point.
            JSONArray data_array = new JSONArray();
            for (int i = 0; i < seriesCount; i++) {
                DataSeries ds = glyph.getSeries(i);
                JSONObject categoryJson = new JSONObject();
                categoryJson.put("x", ds.getSeriesName());
                data_array.put(categoryJson);
            }
            json.put("data", data_array);
        }
        json.put("type", glyph.getChartType());
        dealDiffAxisIndex(json, plotIndex);
        // The base object is added only when it has data, which always holds in the series-only
        // branch; in the category branch it holds only when the child's plot options already carry
        // a "data" key.
        if (json.has("data")) {
            dataArray.put(json);
        }
    }

    @Override
    public boolean isNeedDealHotHyperlink() {
        boolean isNeedDealHotHyperlink = false;
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            // True when any child needs it; after the first true, the short-circuit skips the
            // remaining children's checks.
            isNeedDealHotHyperlink = isNeedDealHotHyperlink || customPlotGlyphList.get(i).isNeedDealHotHyperlink();
        }
        return isNeedDealHotHyperlink;
    }

    @Override
    public void dealPlotHotAttr(Repository parameter) {
        for (int i = 0; i < customPlotGlyphList.size(); i++) {
            VanChartPlotGlyph glyph = customPlotGlyphList.get(i);
            // Only children that report a need are processed; null children are skipped.
            if (glyph == null || !glyph.isNeedDealHotHyperlink()) {
                continue;
            }
            glyph.dealPlotHotAttr(parameter);
        }
    }

    @Override
    public void addHyperlinkJSON(Repository parameter, JSONObject hotHyperLinksJSON) throws JSONException {
        int plotSize = customPlotGlyphList.size();
        for (int i = 0; i < plotSize; i++) {
            VanChartPlotGlyph glyph = customPlotGlyphList.get(i);
            if (glyph == null) {
                continue;
            }
            // Hyperlinks are keyed by the child's plot index as text, for example "0" or "1".
            ToHyperlinkJSONHelper.addJSON(parameter, String.valueOf(i), hotHyperLinksJSON, glyph.getHotHyperLink(), glyph.getHyperLinkParas());
        }
    }

    /**
     * Resolution order: a plotIndex below the list size, then the first child whose chart type
     * equals "type", then the first child; for example, {"plotIndex":5,"type":"line"} with three
     * children returns the first line child.
     */
    public VanChartPlotGlyph getPlotGlyphWithSeriesJSON(JSONObject serJSON) {
        if (customPlotGlyphList == null || customPlotGlyphList.isEmpty()) {
            // An empty or null list gives null, while a null or empty series JSON gives the first
            // child.
            return null;
        }
        if (serJSON == null || serJSON.isEmpty()) {
            return customPlotGlyphList.get(0);
        }
        if (serJSON.has("plotIndex")) {
            int index = serJSON.getInt("plotIndex");
            if (customPlotGlyphList.size() > index) {
                return customPlotGlyphList.get(index);
            }
        }
        if (serJSON.has("type")) {
            String type = serJSON.getString("type");
            for (VanChartPlotGlyph glyph : customPlotGlyphList) {
                if (AssistUtils.equals(type, glyph.getChartType())) {
                    return glyph;
                }
            }
        }
        return customPlotGlyphList.get(0);
    }

    @Override
    public Color[] createColors4Series() {
        int size = this.getLegendSeriesSize();
        // With fewer than three legend series and any gauge child, three fill colors are created;
        // one legend series plus a gauge child gives an array of three colors.
        if (size < 3) {
            for (VanChartPlotGlyph glyph : customPlotGlyphList) {
                if (AssistUtils.equals("gauge", glyph.getChartType())) {
                    return ChartBaseUtils.createFillColorArray(this.getPlotFillStyle(), 3);
                }
            }
        }
        return super.createColors4Series();
    }
}
