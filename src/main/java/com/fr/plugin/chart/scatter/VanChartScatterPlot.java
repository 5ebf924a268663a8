/*
 * Builds a scatter chart on top of the line plot by reading bubble-format data (items, categories,
 * a y value and a size per cell) and turning it into one data series per item, each holding one
 * point per category. createPlotGlyph drives the work: it calls the inherited install steps, whose
 * series hook converts the data, adds every series, then resolves legend colors before the
 * remaining series and point attributes. Condition collections can override each point's label,
 * tooltip, marker, color, alpha and effect, and each series' color, trend line, marker, line and
 * alpha. The default tooltip and label turn on the x, y and size fields, and fixed sample arrays
 * supply preview data.
 */
package com.fr.plugin.chart.scatter;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartattr.ChartXMLUtils;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ConfigHelper;
import com.fr.plugin.chart.attr.DefaultAxisHelper;
import com.fr.plugin.chart.attr.VanChartLegend;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.line.VanChartLinePlot;
import com.fr.plugin.chart.range.VanChartRangeLegend;
import com.fr.plugin.chart.range.VanChartRangeLegendGlyph;
import com.fr.plugin.chart.scatter.attr.ScatterAttrLabel;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltip;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltipContent;
import com.fr.plugin.chart.type.LegendType;
import com.fr.plugin.chart.type.VanChartPlotType;
import com.fr.stable.web.Repository;

/**
 * 散点图
 */
public class VanChartScatterPlot extends VanChartLinePlot {
    private static final long serialVersionUID = 6847988748828676249L;
    public static final String VAN_CHART_SCATTER_PLOT_ID = "VanChartScatterPlot";

    /**
     * Sample x values: two rows of ten strings, passed with Y_VALUE, Z_VALUE and X_ITEM to
     * BubbleChartData in defaultChartData.
     */
    private static final String[][] X_VALUE = new String[][]{new String[]{"12.5", "37.8", "37.8", "80.3", "56.0",
            "93.4", "110.0", "115.6", "120", "123.4"}, new String[]{"17.5", "33.6", "40.8", "86.3", "50.0", "98.4",
            "10.0", "113.6", "120.4", "133.0"}};
    private static final String[][] Y_VALUE = new String[][]{new String[]{"59.0", "49.2", "63.0", "73.6", "59.0",
            "147.6", "99.8", "166.8", "100", "198.6"}, new String[]{"65.6", "60.8", "80.7", "72.6", "88.8", "174.8",
            "106.4", "178.4", "92.0", "158.6"}};
    private static final String[][] Z_VALUE = new String[][]{new String[]{"60", "70.2", "67.8", "0", "54", "50.8",
            "87.3", "60.8", "-20", "30.2"}, new String[]{"70", "80.2", "77.8", "62.8", "64", "0", "97.3", "70.8",
            "33.0", "40.2"}};
    /**
     * Two item names, one for each row of the sample value arrays.
     */
    private static final String[] X_ITEM = new String[]{"Female", "Male",};

    public VanChartScatterPlot() {

    }

    public VanChartScatterPlot(VanChartPlotType plotType) {
        super(plotType);

    }

    @Override
    protected VanChartLegend initLegend() {
        // The legend is a range legend set to ordinary type, so createLegendGlyph can later hand a
        // range legend glyph back to the scatter glyph.
        VanChartRangeLegend legend = new VanChartRangeLegend();
        legend.setLegendType(LegendType.ORDINARY);

        return legend;
    }

    @Override
    protected void initXYAxisList() {
        // X axes come from the scatter-specific factory, while y axes use the default list shared
        // with other plots.
        this.xAxisList = DefaultAxisHelper.createScatterXAxisList();
        this.yAxisList = DefaultAxisHelper.createDefaultYAxisList();
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData plotData) {
        VanChartScatterPlotGlyph plotGlyph = new VanChartScatterPlotGlyph();
        install4PlotGlyph(plotGlyph, plotData);
        installAxisGlyph(plotGlyph, plotData);
        return plotGlyph;
    }

    @Override
    protected void addSeries2PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData plotData) {
        if (plotData == null) {
            return;
        }

        // The data is passed through chartData4Bubble first because addSeriesByIndex casts it
        // straight to BubbleChartData.
        addSeriesByIndex(plotGlyph, ChartXMLUtils.chartData4Bubble(plotData));

        // Runs only after every series has been added, so legend items and colors are worked out
        // over the full set of series before the other attributes are applied.
        this.dealLegendItemAndColor(plotGlyph);
        this.dealDataSeriesAndPointOtherAttr(plotGlyph);

    }

    /**
     * 处理VanChartDataPoint中条件属性
     *
     * @param point                该区域中判断的点对象
     * @param conditionCollection  条件属性集合
     * @param series               定义好的Series图表数据
     */
    @Override
    protected void dealDataPointCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection, VanChartDataSeries series) {

        //点标签属性
        dealDataPointAttrLabelCustomCondition(point, conditionCollection);
        //点提示属性
        dealDataPointAttrTooltipCustomCondition(point, conditionCollection);
        //点标记
        dealDataPointAttrMarkerCustomCondition(point, conditionCollection, series);
        //背景颜色
        dealDataPointAttrBackgroundCustomCondition(point, conditionCollection, series);
        //图形透明度
        dealDataPointAttrAlphaCustomCondition(point, conditionCollection);
        //过渡效果
        dealDataPointAttrEffectCustomCondition(point, conditionCollection);

    }

    //点标记
    protected void dealDataPointAttrMarkerCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection, VanChartDataSeries series) {

        // The marker only replaces the point's own when a condition matches and differs from the
        // series marker; when it equals the series marker or no condition matches, the point is
        // left unchanged.
        VanChartAttrMarker customMarker = conditionCollection
                .getCustomDataSeriesCondition(VanChartAttrMarker.class, point);
        VanChartAttrMarker markerAttr = series.getMarker();
        if (customMarker != null && !ComparatorUtils.equals(customMarker, markerAttr)) {
            point.setAttrMarker(customMarker);
        }

    }

    //背景颜色
    protected void dealDataPointAttrBackgroundCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection, VanChartDataSeries series) {

        // Same rule as the marker: a matching color that equals the series color is not copied
        // onto the point.
        AttrBackground customBackground = conditionCollection
                .getCustomDataSeriesCondition(AttrBackground.class, point);
        AttrBackground colorAttr = series.getColor();
        if (customBackground != null && !ComparatorUtils.equals(customBackground, colorAttr)) {
            point.setColor(customBackground);
        }

    }

    /**
     * 点标签属性
     *
     * @param point               该点对象
     * @param conditionCollection 条件属性集合
     */
    @Override
    protected void dealDataPointAttrLabelCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {

        // The label is stored unconditionally, so when no condition matches, whatever the lookup
        // returned, possibly null, is set on the point.
        ScatterAttrLabel customLabel = conditionCollection
                .getCustomDataSeriesCondition(ScatterAttrLabel.class, point);
        point.setLabel(customLabel);
    }

    /**
     * 点提示属性
     *
     * @param point               该点对象
     * @param conditionCollection 条件属性集合
     */
    @Override
    protected void dealDataPointAttrTooltipCustomCondition(VanChartDataPoint point,
            ConditionCollection conditionCollection) {

        // Like the label, the tooltip from the lookup is stored whether or not a condition
        // matched.
        ScatterAttrTooltip customToolTip
                = conditionCollection.getCustomDataSeriesCondition(ScatterAttrTooltip.class, point);
        point.setTooltip(customToolTip);
    }

    /**
     * 处理VanChartDataSeries中条件属性
     */
    @Override
    protected void dealDataSeriesCustomCondition(VanChartDataSeries series,
            ConditionCollection conditionCollection) {

        //系列图例颜色
        this.dealDataSeriesAttrBackgroundCustomCondition(series, conditionCollection);

        //系列趋势线
        dealDataSeriesAttrTrendLineCustomCondition(series, conditionCollection);

        //系列标记
        dealDataSeriesAttrMarkerCustomCondition(series, conditionCollection);

        //系列线条
        dealDataSeriesAttrLineCustomCondition(series, conditionCollection);

        //系列透明度
        dealDataSeriesAttrAlphaCustomCondition(series, conditionCollection);

    }

    /**
     * With no items but at least one category, a single series with empty names is built at index
     * 0; otherwise one series per item. If both counts are zero, nothing is added. Example: zero
     * items and five categories gives one unnamed series of five points.
     */
    protected void addSeriesByIndex(VanChartPlotGlyph plotGlyph, ChartData data) {
        if (data == null) {
            return;
        }
        BubbleChartData chartData = (BubbleChartData) data;

        if (chartData.getItemCount() == 0 && chartData.getCategoryLabelCount() != 0) {
            //没有系列时用一个无名系列
            VanChartDataSeries series = createSeries(0, chartData, "", "");
            plotGlyph.addSeries(series);
        } else {
            for (int i = 0, itemCount = chartData.getItemCount(); i < itemCount; i++) {
                //系列
                Object itemName = chartData.getPresentItem(i);
                Object originName = chartData.getOriginalItem(i);
                VanChartDataSeries series = createSeries(i, chartData, Utils.objectToString(itemName), Utils.objectToString(originName));
                plotGlyph.addSeries(series);
            }
        }
    }

    /**
     * Creates one scatter point per category for the given series, filling each with that cell's y
     * value and size, and the category label from the series and category indices.
     */
    private VanChartDataSeries createSeries(int seriesIndex, BubbleChartData chartData, String salesName, String originSalesName) {
        VanChartDataSeries series = createDataSeries(seriesIndex);
        series.setSeriesName(salesName);
        int itemCount = chartData.getItemCount();
        int categoryCount = chartData.getCategoryLabelCount();
        for (int j = 0; j < categoryCount; j++) {
            VanChartScatterDataPoint point = createDataPoint();
            point.setCategoryIndex(j);
            point.setSeriesIndex(seriesIndex);
            if (j < categoryCount) {
                //属性y,size
                point.setValue(chartData.getY(seriesIndex, j));
                point.setSizeValue(chartData.getSize(seriesIndex, j));
            }

            if (j < categoryCount) {
                // Both the shown and the original category name take the presented label.
                Object categoryPrentName = chartData.getCategoryPresentLabel(seriesIndex, j);
                point.setCategoryName(Utils.objectToString(categoryPrentName));
                point.setCategoryOriginalName(Utils.objectToString(categoryPrentName));
            }
            //系列
            if (seriesIndex < itemCount) {
                point.setSeriesName(salesName);
                point.setSeriesOriginalName(originSalesName);
            }
            series.addDataPoint(point);
        }
        return series;
    }

    /**
     * Scatter plots do not offer a data sheet.
     */
    @Override public boolean isSupportDataSheet(){
        return false;
    }

    @Override
    protected VanChartScatterDataPoint createDataPoint() {
        // The anonymous point checks the enclosing plot's custom state each time it writes JSON,
        // so custom mode uses the normal XY output and otherwise the scatter point's own.
        return new VanChartScatterDataPoint() {
            @Override
            protected void addXYJSON(JSONObject jo) throws JSONException {
                if (VanChartScatterPlot.this.isInCustom()) {
                    addNormalXYJSON(jo);
                } else {
                    super.addXYJSON(jo);
                }
            }
        };
    }

    @Override
    public String getPlotID() {
        return VanChartScatterPlot.VAN_CHART_SCATTER_PLOT_ID;
    }

    @Override
    public AttrTooltip getDefaultAttrTooltip() {
        // The plain default tooltip comes from shared configuration, unlike the refresh default
        // built below.
        return ConfigHelper.getDefaultScatterAttrTooltip();
    }

    @Override
    public AttrTooltip getDefaultRefreshAttrTooltip() {
        //显示 x y size
        ScatterAttrTooltip tooltip = new ScatterAttrTooltip();
        ScatterAttrTooltipContent content = (ScatterAttrTooltipContent) tooltip.getContent();
        content.getXFormat().setEnable(true);
        content.getYFormat().setEnable(true);
        content.getSizeFormat().setEnable(true);
        content.getSeriesFormat().setEnable(true);
        content.getChangeSizeFormat().setEnable(true);
        return tooltip;
    }

    /**
     * An existing refresh tooltip only has its change-size field switched on; its other fields
     * keep their settings.
     */
    @Override
    public void getOldRefreshAttrTooltip(AttrTooltip attrTooltip) {
        ((ScatterAttrTooltipContent) attrTooltip.getContent()).getChangeSizeFormat().setEnable(true);
    }

    @Override
    public AttrLabel getDefaultAttrLabel() {
        //显示 x y size
        AttrLabel label = new ScatterAttrLabel();
        // The label detail's content is cast to the scatter tooltip content type, which the label
        // reuses; the series name stays off here, unlike in the refresh tooltip.
        ScatterAttrTooltipContent content = (ScatterAttrTooltipContent) label.getAttrLabelDetail().getContent();
        content.getXFormat().setEnable(true);
        content.getYFormat().setEnable(true);
        content.getSizeFormat().setEnable(true);
        content.getSeriesFormat().setEnable(false);
        return label;
    }

    @Override
    public ChartData defaultChartData() {
        // Builds preview data from the two-item sample arrays, with Z_VALUE supplying the sizes.
        return new BubbleChartData(X_ITEM, X_VALUE, Y_VALUE, Z_VALUE);
    }

    @Override
    public boolean accept(Class<? extends Plot> plotClass) {
        // Accepts only when the class equals this exact class, so a subclass is not matched.
        return ComparatorUtils.equals(VanChartScatterPlot.class, plotClass);
    }

    /**
     * Empty arrays mean no label position choices are offered for scatter labels.
     */
    @Override
    public String[] getLabelLocationNameArray() {
        return new String[0];
    }

    @Override
    public Integer[] getLabelLocationValueArray() {
        return new Integer[0];
    }

    @Override
    public boolean isSupportTooltipSeriesType() {
        return false;
    }

    @Override
    public AttrLabel getAttrLabelFromConditionCollection() {
        // Reads the existing scatter label from the collection's default attributes rather than
        // from a matched condition.
        return getConditionCollection().getDefaultAttr().getExisted(ScatterAttrLabel.class);
    }

    @Override
    public DataSeriesCondition getAttrTooltipFromConditionCollection() {
        // Same lookup for the scatter tooltip among the default attributes.
        return getConditionCollection().getDefaultAttr().getExisted(ScatterAttrTooltip.class);
    }

    @Override
    public VanChartLegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        VanChartLegendGlyph legendGlyph = super.createLegendGlyph(plotGlyph);

        // The link is made only when both glyphs have the scatter and range types; otherwise the
        // parent's legend glyph is returned unchanged.
        if (plotGlyph instanceof VanChartScatterPlotGlyph && legendGlyph instanceof VanChartRangeLegendGlyph) {
            ((VanChartScatterPlotGlyph) plotGlyph).setRangeLegendGlyph((VanChartRangeLegendGlyph) legendGlyph);
        }

        return legendGlyph;
    }

    @Override
    public AttrTooltip getAutoAttrTooltip() {
        // The automatic tooltip wraps the CSS font JSON under the "custom" key instead of using
        // the inherited font output.
        return new ScatterAttrTooltip() {
            @Override
            protected JSONObject fontStyleToJSONObject(Repository repository) throws JSONException {
                JSONObject font = new JSONObject();
                font.put("custom", ChartBaseUtils.getCSSFontJSON(this.getTextAttr().getFRFont(), repository));
                return font;
            }
        };
    }

    @Override
    public HyperLinkPara[] hyperLinkParas() {
        // Reuses the bubble hyperlink parameters, matching the bubble-format data this plot reads.
        return HyperLinkParaHelper.BUBBLE;
    }

    @Override
    public String getMarkType() {
        // Marker type string reported for this plot.
        return "scatter";
    }

}
