/*
 * Defines the shared base for chart plots, which turns tabular chart data into a PlotGlyph and
 * supplies its legend, data sheet, tooltip, hyperlink and XML settings. install4PlotGlyph fills a
 * glyph through addSeries2PlotGlyph and addSeriesByIndex. These build one DataSeries per series
 * row and one DataPoint per category, scale each value by the display unit, and attach second- and
 * third-level category names. They then compute percentages and data labels. The
 * ConditionCollection field is the common source for per-series styling: legend icons, trend-line
 * legend entries, label text and the axis placement used by the max/min scans all query it.
 * readXML/writeXML, clone and equals each cover the plot's configuration fields, and the many
 * isSupport* methods are defaults that subclasses can override.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.chartdata.model.NormalDataModel;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisHelper;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataPointLabelInfo;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.plugin.chart.base.AttrEffect;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 如何向图表中加图例，图形结构等通用性信息
 * 将一类图的图形属性放在PlotGlyph中，数据放在ChartData中。
 * 利用Plot来搭建PlotGlyph。使用方法：位置(x, y, width, height) + Plot + ChartData
 * 就可以单例得到PlotGlyph，即为一幅完整的图。
 */
public abstract class Plot extends GeneralInfo {

    /**
     * Fixed Java serialization id; changing it makes previously serialized Plot instances
     * unreadable.
     */
    private static final long serialVersionUID = 6362269816037714449L;

    public static final String XML_TAG = "Plot";

    /**
     * Axis names understood by getAxis(String); any other string, including null, makes that
     * method return null.
     */
    public static final String X_AXIS = "xAxis";
    public static final String Y_AXIS = "yAxis";
    public static final String SECOND_AXIS = "secondAxis";

    public static final int DEFAULT_SIZE = 50;
    /**
     * Starts at DEFAULT_SIZE (50); readerAttr falls back to the same 50 when the combinedSize
     * attribute is missing, and writeXML always writes it back in the Attr element.
     */
    protected double combinedSize = DEFAULT_SIZE;

    /**
     * Selector codes for getAxis(int): 1 picks the y axis, 2 the second axis, and every other
     * value (0, negatives, 3 and up) falls through to the x axis.
     */
    private static final int Y_INT_AXIS = 1;
    private static final int SECOND_INT_AXIS = 2;
    protected static final double MARKERSIZE = 0.8;

    /**
     * Can be null after resetNullLegendAttr or setLegend(null); createLegendGlyph, dealFormula,
     * writeXML and clone each check for null before using it.
     */
    private Legend legend = new Legend();
    /**
     * Replaced wholesale when XML contains a NewSeriesCollection or ConditionCollection element;
     * clone gives each copy its own cloned collection.
     */
    private ConditionCollection conditionCollection = new ConditionCollection();

    /**
     * Null until set or read from XML; writeXML only emits it when non-null, and
     * getHotHyperLink(String) returns this same group whatever name is asked for.
     */
    private NameJavaScriptGroup hotHyperLink;
    /**
     * Starts as the default "${VALUE}" template; readerAttr and readHotTipStyle restore that
     * default when a stored template passes the isUseOldTip test.
     */
    private AttrContents hotTooltipStyle = getDefaultTooltipStyle();

    /**
     * Seconds between automatic refreshes; 0 is both the field default and the XML default, and
     * install4PlotGlyph hands it to the glyph unchanged.
     */
    private int autoRefreshPerSecond = 0;
    /**
     * Only has an effect when isSupportSeriesDrag() is true: install4PlotGlyph skips pushing it
     * otherwise and isSeriesDragEnable() ANDs the two together.
     */
    private boolean seriesDragEnable = false;

    /**
     * Defaults to true here and in readerAttr, so plots read from XML without the attribute keep
     * the same behaviour as new ones.
     */
    private boolean isNullValueBreak = true;
    private AttrFillStyle plotFillStyle = new AttrFillStyle();
    /**
     * Integer style code passed straight to the glyph; readPlotXML and readerAttr force it to 2
     * when a Shadow has a colour, when an OuterLight reports isNoOuterLight, or when isHighChart
     * is true.
     */
    private int plotStyle = 0;

    /**
     * Unit name for values on the default axis; dealValueByUnit divides point values by the
     * divisor that AxisHelper gives for it, and a blank value leaves values undivided.
     */
    protected String showUnit;
    /**
     * Used instead of showUnit for data points whose AttrAxisPosition condition is AXIS_RIGHT.
     */
    protected String secondShowUnit;

    private DataSheet dataSheet = new DataSheet();
    /**
     * Starts as a NormalDataModel; clone calls clone() on it without a null check, so the plot
     * relies on this being non-null when copied.
     */
    private DataProcessor dataProcessor = new NormalDataModel();

    /**
     * Clears the border inherited from GeneralInfo (null colour, style 0), so a new plot starts
     * without a configured border.
     */
    public Plot() {
        setBorderColor(null);
        setBorderStyle(0);
    }

    /**
     * 获取数据处理方式
     * */
    public DataProcessor getDataProcessor() {
    	// Returns the stored instance itself, so changes made through the result affect this plot.
    	return this.dataProcessor;
    }

	/**
	 * In this class it returns exactly the same instance as getDataProcessor().
	 */
	public DataProcessor getDataProcessor4Definition(){
		return this.dataProcessor;
	}
    /**
     * 更改数据的汇总方式
     * */
    public void setDataProcessor(DataProcessor dataProcessor){
    	// Accepts null; writeXML then omits the DataProcessor element, but clone would dereference
    	// it.
    	this.dataProcessor = dataProcessor;
    }

    /**
     * 设置单位显示字符串
     * @param showUnit 单位字符
     */
    public void setShowUnit(String showUnit) {
        // Read back in dealValueByUnit only while series are being built, so changing it affects
        // glyphs created afterwards, not existing ones.
        this.showUnit = showUnit;
    }

    /**
     * 设置单位显示字符串
     * @param showUnit 单位字符
     */
    public void setSecondShowUnit(String showUnit) {
        // Stores the unit for the right-hand axis (the parameter name aside); see dealValueByUnit
        // for where it replaces showUnit.
        this.secondShowUnit = showUnit;
    }


    /**
     * 图例
     * @param legend 图例
     */
    public void setLegend(Legend legend) {
        // Null is accepted and makes createLegendGlyph return null instead of a legend.
        this.legend = legend;
    }

    /**
     * 获取图例
     * @return 图例
     */
    public Legend getLegend() {
        return legend;
    }

    /**
     * 数据表绘图
     *
     * @param dataSheet 数据表
     */
    public void setDataSheet(DataSheet dataSheet) {
        // Null is accepted and makes createDataSheetGlyph return null.
        this.dataSheet = dataSheet;
    }

    /**
     * 获取数据表
     *
     * @return 数据表
     */
    public DataSheet getDataSheet() {
        return dataSheet;
    }

    /**
     * @param hotHyperLink the hotHyperLink to set
     */
    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
        this.hotHyperLink = hotHyperLink;
    }

    /**
     * 获取脚本属性
     *
     * @return 返回脚本属性
     */
    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    /**
     * 获得脚本
     *
     * @param name 名称 单元格...
     * @return 脚本
     */
    public NameJavaScriptGroup getHotHyperLink(String name) {
        // The name argument is ignored; every name yields the single plot-level hyperlink group.
        return getHotHyperLink();
    }

    /**
     * 设置Plot样式。
     *
     * @param plotStyle
     */
    public void setPlotStyle(int plotStyle) {
        // Only stored here; install4PlotGlyph copies it onto each glyph it builds.
        this.plotStyle = plotStyle;
    }

    /**
     * 获取Plot样式。
     *
     * @return plotStyle
     */
    public int getPlotStyle() {
        return plotStyle;
    }

    /**
     * 设置Plot渐变填充属性。
     *
     * @param plotFillStyle
     */
    public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
        // Stored by reference; readerCollection also calls this to move a global AttrFillStyle out
        // of the condition defaults.
        this.plotFillStyle = plotFillStyle;
    }

    /**
     * 获取Plot渐变填充属性。
     *
     * @return plotFillStyle
     */
    public AttrFillStyle getPlotFillStyle() {
        return plotFillStyle;
    }

    /**
     * hotHyperLink浮出文字
     *
     * @param hotTooltipStyle 格式参数
     */
    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        // Null is accepted; writeXML then writes no tooltip element, while clone and equals handle
        // null through their own checks.
        this.hotTooltipStyle = hotTooltipStyle;
    }

    /**
     * 返回HotTooltipStyle
     *
     * @return hotTooltipStyle
     */
    public AttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }

    /**
     * 坐标轴内容信息提示
     * @param interactive 是否显示
     */
    public void setInteractiveAxisTooltip(boolean interactive) {
    }

    /**
     * 是否显示坐标轴内容信息提示
     * */
    public boolean isInteractiveAxisTooltip(){
    	// The matching setter in this class is empty, so the flag reads false unless a subclass
    	// overrides both methods.
    	return false;
    }

    /**
     * 设置当前值为空时是否断开
     *
     * @param isNullValueBreak
     */
    public void setNullValueBreak(boolean isNullValueBreak) {
        // Copied onto the glyph in install4PlotGlyph and written as the isNullValueBreak attribute
        // of the Attr element.
        this.isNullValueBreak = isNullValueBreak;
    }

    /**
     * 当前值为空时是否断开
     *
     * @return
     */
    public boolean isNullValueBreak() {
        return isNullValueBreak;
    }

    /**
     * 设置条件集合
     * @param conditionCollection
     */
    public void setConditionCollection(ConditionCollection conditionCollection) {
        // Every style lookup in this class goes through getConditionCollection(), so the
        // collection set here drives legend icons, labels, axis placement and trend lines.
        this.conditionCollection = conditionCollection;
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public String getPlotDetailType() {
        // Uses the runtime class's simple name, so a subclass named RadarPlot reports "RadarPlot"
        // without overriding anything.
        return getClass().getSimpleName();
    }


    /**
     * Builds the complete glyph for the given data; subclasses decide how, and install4PlotGlyph
     * is the shared routine for filling series and copying plot settings.
     */
    public abstract PlotGlyph createPlotGlyph(ChartData data);

    public abstract String getPlotID();

    /**
     * Default false; needAnalysisLinePane consults it first.
     */
    public boolean isSupportTrendLine() {
        return false;
    }

    public boolean isSupportAxisTip(){
    	return false;
    }

    /**
     * 是否支持坐标轴反转
     * */
	public boolean isSupportAxisReverse(){
		return false;
	}

	/**
     * 是否需要显示分析线面板
     *
     * @return 是否显示
     */
    public boolean needAnalysisLinePane(){
    	// The pane is shown when trend lines are supported or the y axis is a ValueAxis; since the
    	// base getyAxis() returns null and null is never an instanceof match, a plain subclass
    	// that overrides neither returns false.
    	if(isSupportTrendLine()){
    		return true;
    	} else if(getyAxis() instanceof ValueAxis){
    		return true;
    	} else{
    		return false;
    	}
    }

    public boolean isSupportTooltipInInteractivePane(){
    	return true;
    }

    public boolean isSupportIntervalBackground(){
    	return false;
    }

    public boolean isOnlyIntervalBackground(){
    	return false;
    }

    public boolean isSupportBorder(){
    	return false;
    }

    /**
     * 一般对plotGlyph的安装
     *
     * @param plotGlyph plotGlyph
     * @param data      数据
     */
    public void install4PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        //填充序列
        addSeries2PlotGlyph(plotGlyph, data);
        //序列是否可拖拽
        int seriesSize = plotGlyph.getSeriesSize();
        // Walks the series already added by addSeries2PlotGlyph; the per-series flag is only
        // pushed when dragging is supported, otherwise each series keeps whatever it had.
        for (int i = 0; i < seriesSize; i++) {
            DataSeries series = plotGlyph.getSeries(i);
            if (isSupportSeriesDrag()) {
                series.setSeriesDragEnable(seriesDragEnable);
            }
        }
        // The glyph-level drag flag follows the same support check as the per-series loop above.
        if(isSupportSeriesDrag()){
        	plotGlyph.setSeriesDragEnable(seriesDragEnable);
        }
        //把图的属性传给plotGlyph
        plotGlyph.setGeneralInfo(this);
        plotGlyph.setConditionCollection(getConditionCollection());
        plotGlyph.setHotHyperLink(hotHyperLink);
        plotGlyph.setHotTooltipStyle(hotTooltipStyle);
        plotGlyph.setIsNullValueBreak(isNullValueBreak);
        plotGlyph.setAutoRefreshPerSecond(autoRefreshPerSecond);
        plotGlyph.setPlotFillStyle(plotFillStyle);
        plotGlyph.setPlotStyle(plotStyle);
    }

    /**
     * Legend items are rebuilt from the glyph on every call; with no legend the result is null
     * rather than an empty glyph.
     */
    public LegendGlyph createLegendGlyph(PlotGlyph glyph) {
        LegendGlyph legendGlyph = null;

        if (legend != null) {
            legendGlyph = this.legend.createLegendGlyph(createLegendItems(glyph));
        }
        return legendGlyph;
    }

    /**
     * Builds its own legend-item array through createLegendItems, so the data sheet and the legend
     * each get separately created items.
     */
    public DataSheetGlyph createDataSheetGlyph(PlotGlyph glyph) {
        DataSheetGlyph dataSheetGlyph = null;

        if (dataSheet != null) {
            dataSheetGlyph = this.dataSheet.createDataSheetGlyph(glyph, createLegendItems(glyph));
        }
        return dataSheetGlyph;
    }


    public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
    	// A null glyph gives an empty array, so callers never reach the two-argument overload with
    	// null.
    	if(plotGlyph == null) {
    		return new LegendItem[0];
    	}
        return createLegendItems(plotGlyph, plotGlyph.getSeriesSize());
    }

    public LegendItem[] createLegendItems(PlotGlyph plotGlyph, int seriesSize) {
        // The array holds one slot per series followed by one per trend line, e.g. 3 series where
        // series 0 has 2 trend lines gives length 5: slots 0-2 for series, 3-4 for trend lines.
        LegendItem[] legendItems = new LegendItem[seriesSize + getTrendLineNumber(plotGlyph)];
        // Default series colours are computed once and passed to every condition lookup below as
        // the fallback palette.
        Color[] oldColorsForSeries = plotGlyph.createColors4Series();
        // i and j advance together, so each series i fills slot i; the trend-line slots after the
        // series are filled afterwards.
        for (int i = 0, j = 0; i < plotGlyph.getSeriesSize(); i++, j++) {
            DataSeries dataSeries = plotGlyph.getSeries(i);
            legendItems[j] = new LegendItem(dataSeries.getSeriesName());
            legendItems[j].setCompositeItem(dataSeries.isCompositeSeries());

            // getLegendMarkerIcon is the subclass hook for the icon; the base version only applies
            // background and alpha.
            legendItems[j].setLineMarkerIcon(getLegendMarkerIcon(plotGlyph.getSeries(i),
                    oldColorsForSeries));
        }
        //添加趋势线说明
        addTrendLine2LegendItem(plotGlyph, legendItems);
        return legendItems;
    }

    /**
     * Builds the fallback tooltip: text template "${VALUE}", numbers with at most two decimals
     * (3.14159 shows as 3.14) and percentages with at most two decimals (0.1234 shows as 12.34%).
     */
    private AttrContents getDefaultTooltipStyle() {
        AttrContents hotTooltipStyle1 = new AttrContents("${VALUE}");
        hotTooltipStyle1.setFormat(new CoreDecimalFormat(
                                        new DecimalFormat("#.##"),
                        "#.##"));
        hotTooltipStyle1.setPercentFormat(new CoreDecimalFormat(
                                                new DecimalFormat("#0.##%"),
                        "#0.##%"));
        return hotTooltipStyle1;
    }

    private boolean isUseOldTip(String tooltipStyle){
        // Templates counted as new style are never replaced, whatever tokens they lack.
        if(isNewToolTip(tooltipStyle)){
            return false;
        }
        // Otherwise a template counts as old when it lacks ${SERIES} or ${CATEGORY}, or contains
        // the exact sequence ${SERIES}${BR}${CATEGORY}:${VALUE}; e.g. "${VALUE}" is old, while
        // "${CATEGORY}${SERIES}" is not.
        return tooltipStyle.indexOf("${SERIES}") < 0 || tooltipStyle.indexOf("${CATEGORY}") < 0
                || tooltipStyle.indexOf("${SERIES}${BR}${CATEGORY}:${VALUE}") >= 0;
    }

    private boolean isNewToolTip(String tooltipStyle){
        // New style means empty, containing ${PERCENT} at a position after index 0 (a template
        // starting with ${PERCENT} does not meet this test), or containing ${ADDRESS} anywhere.
        return StringUtils.isEmpty(tooltipStyle) || tooltipStyle.indexOf("${PERCENT}") > 0 || tooltipStyle.indexOf("${ADDRESS}") != -1;
    }

    /**
     * Counts trend lines across all series; the inner loop adds one per entry, so the total equals
     * the sum of each series' AttrTrendLine size, and series without one add nothing.
     */
    private int getTrendLineNumber(PlotGlyph plotGlyph) {
        int ret = 0;
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            AttrTrendLine trendLine = getSeriesTrendLine(plotGlyph, i);
            if(trendLine != null){
                for (int j = 0; j < trendLine.size(); j++) {
                    ret++;
                }
            }
        }
        return ret;
    }

    private AttrTrendLine getSeriesTrendLine(PlotGlyph plotGlyph,int index){
       // Looks the trend line up in the series' own condition collection with an empty colour
       // palette, matching the lookup in addTrendLine2LegendItem so the count and the filled slots
       // agree.
       return  (AttrTrendLine) getSeriesIndexConditionCollection(index).getDataSeriesCondition(AttrTrendLine.class,
                plotGlyph.getSeries(index),
                new Color[0]);
    }

    private void addTrendLine2LegendItem(PlotGlyph plotGlyph, LegendItem[] legendItems) {
        // Starts right after the series entries, matching the layout sized in createLegendItems.
        int idx = plotGlyph.getSeriesSize();
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
           AttrTrendLine trendLine = (AttrTrendLine)getSeriesIndexConditionCollection(i)
                   .getDataSeriesCondition(AttrTrendLine.class, plotGlyph.getSeries(i), new Color[0]);
            // A series without a trend-line condition adds no legend entries and does not advance
            // idx.
            if(trendLine == null) {
                continue;
            }
            for (int j = 0; j < trendLine.size(); j++, idx++) {
                ConditionTrendLine conditionTrendLine = trendLine.get(j);
                legendItems[idx] = new LegendItem(conditionTrendLine.getLine().getTrendLineName());
                LineStyleInfo lineStyle = conditionTrendLine.getLine().getLineStyleInfo();
                // Each trend-line entry shows the line's name with a colour swatch of the line
                // colour, width 1 and a NullMarker, so the legend draws it with no point marker.
                legendItems[idx].setLineMarkerIcon(new LineMarkerIcon(ColorBackground.getInstance(
                                    lineStyle.getAttrLineColor().getSeriesColor()),
                                    1,
                                    new NullMarker()));
            }
        }

    }



    /**
     * Process by FormulaProcessor.
     */
    public void dealFormula(FormulaProcessor fp) {
        // Only the legend, condition collection and hyperlink group are passed through the formula
        // processor; each is skipped when null.
        if (getLegend() != null) {
            getLegend().dealFormula(fp);
        }

        if (getConditionCollection() != null) {
            getConditionCollection().dealFormula(fp);
        }

        if (getHotHyperLink() != null) {
            getHotHyperLink().dealFormula(fp);
        }
    }

    protected void dealCondition(LineMarkerIcon lineMarkerIcon, DataSeries dataSeries, Color[] oldColorsForSeries) {
        // 默认图例中marker的background
        lineMarkerIcon.setBackground(((AttrBackground) getConditionCollection().
        getDataSeriesCondition(AttrBackground.class, dataSeries, oldColorsForSeries)).getSeriesBackground());
        lineMarkerIcon.setAlpha(((AttrAlpha) getConditionCollection().
        getDataSeriesCondition(AttrAlpha.class, dataSeries, oldColorsForSeries)).getAlpha());
    }

    protected void dealColorCondition(LineMarkerIcon lineMarkerIcon, DataSeries dataSeries, Color[] oldColorsForSeries) {
        // Same as dealCondition except the background comes from the series' AttrColor wrapped in
        // a ColorBackground instead of from AttrBackground.
        lineMarkerIcon.setBackground(ColorBackground.getInstance(((AttrColor) getConditionCollection().
        		getDataSeriesCondition(AttrColor.class, dataSeries, oldColorsForSeries)).getSeriesColor()));
        lineMarkerIcon.setAlpha(((AttrAlpha) getConditionCollection().
        		getDataSeriesCondition(AttrAlpha.class, dataSeries, oldColorsForSeries)).getAlpha());
    }

    /**
     * 判断点的marker
     */
    private void dealMarkerStyle(LineMarkerIcon lineMarkerIcon, DataSeries dataSeries, Color[] oldColorsForSeries) {
        // The series colour is fetched once and used both for the icon's line and for the marker's
        // border background, so line and marker always match.
        AttrColor seriesColor = (AttrColor) getConditionCollection()
                .getDataSeriesCondition(AttrColor.class, dataSeries, oldColorsForSeries);
        // 默认图例中line的colorFlag,笔画
        lineMarkerIcon.setBackground(ColorBackground.getInstance(seriesColor.getSeriesColor()));
        // 得到线型
        AttrLineStyle attrLineStyle = (AttrLineStyle) getConditionCollection().getDataSeriesCondition(AttrLineStyle.class, dataSeries, oldColorsForSeries);
        // Line style comes from the AttrLineStyle condition, so a series with a dashed style shows
        // a dashed legend line.
        lineMarkerIcon.setLineStyle(attrLineStyle.getLineStyle());
        // 得到对应的marker类型
        AttrMarkerType attrMarkerType = (AttrMarkerType) getConditionCollection()
                .getDataSeriesCondition(AttrMarkerType.class, dataSeries, oldColorsForSeries);
        // Builds a new marker of the configured type for each icon rather than sharing one between
        // series.
        Marker marker = MarkerFactory.createMarker(attrMarkerType.getMarkerType());
        // 默认图例中line的marker的ColorFlag，画布
        marker.setBackground(ColorBackground.getInstance(seriesColor.getSeriesColor()));
        // 默认图例中line的marker的plotBackground，填充
        marker.setPlotBackground(Marker.SCATTER_PLOT_BACKROUNG);
        lineMarkerIcon.setMarker(marker);
    }



    /**
     * 图例中直线标记
     *
     * @return 线标记
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] oldColorsForSeries) {
        // Default legend icon with only background and alpha applied, no line style or marker;
        // line-type subclasses can use getLegendMarkerIcon4Line instead.
        LineMarkerIcon icon = new LineMarkerIcon();

        dealCondition(icon, dataSeries, oldColorsForSeries);
        return icon;
    }

    /**
     * 图例中直线标记
     *
     * @return 线标记
     */
    protected LineMarkerIcon getLegendMarkerIcon4Line(DataSeries dataSeries, Color[] oldColorsForSeries) {
        LineMarkerIcon icon = new LineMarkerIcon();

        // dealMarkerStyle runs first to set line style and marker; dealLineCondition then sets the
        // background again from AttrColor and adds the alpha, so its values are the ones that
        // remain.
        dealMarkerStyle(icon, dataSeries, oldColorsForSeries);
        dealLineCondition(icon,dataSeries,oldColorsForSeries);
        return icon;
    }


    protected void dealLineCondition(LineMarkerIcon lineMarkerIcon, DataSeries dataSeries, Color[] oldColorsForSeries) {
        // Background from the AttrColor condition and alpha from AttrAlpha; both casts are
        // dereferenced directly, like in dealCondition.
        lineMarkerIcon.setBackground(ColorBackground.getInstance(((AttrColor) getConditionCollection().
                getDataSeriesCondition(AttrColor.class, dataSeries, oldColorsForSeries)).getSeriesColor()));
        lineMarkerIcon.setAlpha(((AttrAlpha) getConditionCollection().
                getDataSeriesCondition(AttrAlpha.class, dataSeries, oldColorsForSeries)).getAlpha());
    }


    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Adds every series from index 0 to the series count; data that is not a NormalChartData
        // fails the cast.
        addSeriesByIndex(0, ((NormalChartData) data).getSeriesCount(), plotGlyph, data);
    }

    /**
     * 创建空的ChartData，子类可重写
     * @return 空的图表数据
     */
    public ChartData createNullChartData() {
        // One category, one series and one value, all empty strings, giving a glyph with a single
        // blank point.
        return new NormalChartData(new Object[]{""}, new Object[]{""},
                new Object[][]{{""}});
    }

    /**
     * 创建DataPoint
     * @return DataPoint
     */
    protected DataPoint createDataPoint() {
        // Factory hook so subclasses can supply their own DataPoint type for each cell built in
        // addSeriesByIndex.
        return new DataPoint();
    }

    /**
     * 创建DataSeries
     * @param index 序列中Series的下标
     */
    protected DataSeries createDataSeries(int index){
        // The index passed in is relative to the start series of addSeriesByIndex, not the
        // absolute row in the data.
        return new DataSeries(index);
    }

    /**
     * 指定Series的范围
     * 如果数据表中一列数据均为null，不显示这列数据
     *
     * @param start    开始的序列
     * @param end      结束的序列
     * @param plotGlyph plot图形
     * @param data     数据
     * @param ingoreNull 是否考虑null (当全部都是null时，序列将不显示)
     */
    protected void addSeriesByIndex(int start, int end, PlotGlyph plotGlyph,
            ChartData data,boolean ingoreNull) {
        NormalChartData normalChartData = (NormalChartData) data;

        // Null data gives a count of 0, so no series are built, but createDataPointLabel still
        // runs at the end.
        int dataCount = normalChartData == null ? 0 : normalChartData.getSeriesCount();

        // Bounded by both end and the real series count; e.g. start 2, end 10 and 5 series builds
        // rows 2-4 as DataSeries 0-2.
        for (int i = start; i < end && i < dataCount; i++) {
            // 利用chartData构建DataSeries
            DataSeries dataSeries = createDataSeries(i - start);
            dataSeries.setSeriesName(Utils.objectToString(normalChartData.
                    getSeriesPresentLabel(i)));
            // allValueNull drops the series later when nulls are ignored; allValueIsInex drops it
            // when no point reports an existing value.
            boolean allValueNull = true;
            boolean allValueIsInex = true;

            for (int j = 0; j < normalChartData.getCategoryLabelCount(); j++) {
                DataPoint dataPoint = createDataPoint();
                // Hook that may mark the point as inexistent before the check below; the base
                // implementation changes nothing.
                dealNullPointAndCategoryNum(normalChartData, i, j, dataPoint);
                if (!dataPoint.isValueIsInexistence()) {
                    allValueIsInex = false;
                }
                // A null cell keeps 0 here, so the point's unit-scaled value becomes 0 while
                // setValue below stores the null itself.
                double valueByUnit = 0;
                if (i < normalChartData.getSeriesCount() && j < normalChartData.getCategoryLabelCount()) {
                    Number originalNumber = normalChartData.getValueAt(i, j);
                    if(originalNumber != null) {
                        valueByUnit = originalNumber.doubleValue();
                        allValueNull = false;
                    }
                    dataPoint.setValue(originalNumber);
                    // The scaling divisor depends on the point's axis position, looked up through
                    // the condition collection inside dealValueByUnit.
                    dealValueByUnit(dataPoint , valueByUnit);
                }

                // Sets indexes, names and the extra category levels after the value is in place.
                setDataPointAttr(dataPoint, normalChartData, start, i, j);

                // The point is only added to the series if dealEmptyCategory finds a series in
                // range with real content at this category.
                dealEmptyCategory(start, end, j, normalChartData, dataSeries, dataPoint);
            }
            // With ingoreNull true a series whose values are all null is dropped; in either mode a
            // series where every point is marked inexistent is dropped.
            if (((ingoreNull && !allValueNull) || (!ingoreNull)) && !allValueIsInex){
                plotGlyph.addSeries(dataSeries);
            }
        }

        // Percentages and labels are computed once, after all series in the range have been added.
        createDataPointLabel(plotGlyph);
    }

    private void dealEmptyCategory(int start, int end, int j, NormalChartData normalChartData, DataSeries dataSeries, DataPoint dataPoint){
        // Uses the same start/end/count bounds as the caller, so only series in the range being
        // built are checked.
        int dataCount = normalChartData == null ? 0 : normalChartData.getSeriesCount();
        for(int i = start; i < end && i < dataCount; i ++){
            Object value = normalChartData.getResultAt(i, j);
            // Skips series whose result at this category is the literal string "null"; the first
            // series with any other result, Java null included, adds the point and stops the scan.
            if(value != null && ComparatorUtils.equals(value, "null")){
                continue;
            } else {
                // If every series in range holds "null" at category j (e.g. both A and B at
                // category 3), the point is never added, so that category is left out of this
                // series.
                dataSeries.addDataPoint(dataPoint);
                return;
            }
        }
    }

    private void setDataPointAttr(DataPoint dataPoint,NormalChartData normalChartData,int start,int i,int j){
        dataPoint.setCategoryIndex(j);
        // Series index is relative to start, matching the index given to createDataSeries.
        dataPoint.setSeriesIndex(i - start);

        if (j < normalChartData.getCategoryLabelCount()) {
            dataPoint.setCategoryName(Utils.objectToString(normalChartData.
                    getCategoryPresentLabel(j)));
            dataPoint.setCategoryOriginalName(Utils.objectToString(normalChartData.
                    getCategoryOriginalLabel(j)));
        }
        if (i < normalChartData.getSeriesCount()) {

            dataPoint.setSeriesName(Utils.objectToString(normalChartData.
                    getSeriesPresentLabel(i)));
            dataPoint.setSeriesOriginalName(Utils.objectToString(normalChartData.
                    getSeriesOriginalLabel(i)));

        }
        // Must run after setCategoryIndex above, since addMoreCate2DataPoint derives the second
        // and third category from the point's category index.
        addMoreCate2DataPoint(dataPoint, normalChartData);
    }

    /**
     * 主要处理漏斗图如果对空数据计算名次的情况
     * @param normalChartData 原始数据
     * @param seriesIndex 开始的序列
     * @param categoryIndex 序列名
     * @param dataPoint 要处理的datapoint
     */
    protected void dealNullPointAndCategoryNum(NormalChartData normalChartData, int seriesIndex, int categoryIndex, DataPoint dataPoint){

    }

    /**
     * 指定Series的范围。去掉全部是null的序列(雷达图)
     *
     * @param start    开始的序列
     * @param end      结束的序列
     * @param plotGlyph plot图形
     * @param data     数据
     */
    protected void addSeriesByIndexWithoutNull(int start, int end, PlotGlyph plotGlyph,
                                  ChartData data){
    	// Passes ingoreNull true, so series whose values are all null are dropped.
    	addSeriesByIndex(start,end,plotGlyph,data,true);
    }


    /**
     * 指定Series的范围
     *
     * @param start    开始的序列
     * @param end      结束的序列
     * @param plotGlyph plot图形
     * @param data     数据
     */
    protected void addSeriesByIndex(int start, int end, PlotGlyph plotGlyph,
            ChartData data) {
    	// Passes ingoreNull false, keeping all-null series unless every point is inexistent.
    	addSeriesByIndex(start,end,plotGlyph,data,false);

    }

    /**
     * 按需要的单位显示
     */
    private void dealValueByUnit(DataPoint dataPoint, double value) {
        if(dataPoint != null) {
            String showUnit = this.showUnit;
            // The axis position is taken from the point's matching condition; only an explicit
            // AXIS_RIGHT switches to the second unit.
            DataSeriesCondition dataSeriesCondition = (this.getConditionCollection()
                    .getDataSeriesCondition(AttrAxisPosition.class, dataPoint));
            if (dataSeriesCondition != null && ComparatorUtils.equals(((AttrAxisPosition) dataSeriesCondition).getAxisPosition(), ChartAxisPosition.AXIS_RIGHT)) {
                showUnit = this.secondShowUnit;
            }
            double divideToNearestUnit = 1;
            if (StringUtils.isNotBlank(showUnit)) {
                // With divisor d a value of 25000 is stored as 25000/d; a blank unit keeps d at 1,
                // so the value is stored unchanged.
                divideToNearestUnit = AxisHelper.getDivideUnit(showUnit);
            }
            dataPoint.setValueByUnit(value / divideToNearestUnit);
        }
    }

    /**
     * 将第二第三分类信息添加到DataPoint上
     * @param dataPoint
     * @param normalChartData
     */
    private void addMoreCate2DataPoint(DataPoint dataPoint, NormalChartData normalChartData) {
        Object[] secondCates = normalChartData.getSecondCates();
        // Without second-level categories nothing is attached and the point keeps only its
        // first-level names.
        if(secondCates == null || secondCates.length == 0){
            return;
        }
        int categoryIndex = dataPoint.getCategoryIndex();
        //数据全部效果，没有指定数据对应的序列或分类的时候
        int countNum = normalChartData.getFirstAllCount() == 0 ? normalChartData.getCategoryLabelCount() : normalChartData.getFirstAllCount();
        int secondCount = Math.max(1, secondCates == null ? 1 : secondCates.length);
        Object[] thirdCates = normalChartData.getThirdCates();
        int thirdCount = Math.max(1, thirdCates == null ? 1 : thirdCates.length);

        // Categories are laid out as third-level blocks, each split into equal second-level
        // blocks; secondSize is the width of one third-level block. E.g. 12 categories, 2 second
        // and 3 third categories: ceil(12/6)=2, so secondSize = 2*6/3 = 4.
        int secondSize = (int)Math.ceil(countNum / ((double)thirdCount * secondCount)) * thirdCount * secondCount / thirdCount;
        // Width of one second-level block inside a third-level block; with the example above, 4/2
        // = 2.
        int thirdSize = secondSize / secondCount;
        int realIndex = getRealCateIndex(categoryIndex, normalChartData.isDiscardNullCate(), normalChartData.getNullCate());
        // Continuing the example, category 9 gives thirdCateIndex 9/4 = 2 and secondCateIndex
        // (9-8)/2 = 0, so it belongs to third category 2, second category 0.
        int thirdCateIndex = realIndex / secondSize;
        int secondCateIndex = (realIndex - thirdCateIndex * secondSize) / thirdSize;

        // Indexes past the end of the array or null entries leave the point's second category
        // unset.
        if(secondCates != null && secondCates.length > 0 && secondCateIndex < secondCates.length && secondCates[secondCateIndex] != null) {
            dataPoint.setSecondCate(Utils.objectToString(secondCates[secondCateIndex]));
        }
        // thirdCount equals the third-category array length whenever that array is non-empty, so
        // this check bounds the index to the array.
        if(thirdCates != null && thirdCates.length > 0 && thirdCateIndex < thirdCount && thirdCates[thirdCateIndex] != null) {
            dataPoint.setThirdCate(Utils.objectToString(thirdCates[thirdCateIndex]));
        }
    }

    private int getRealCateIndex(int categoryIndex, boolean isDiscardNullCate, boolean[] nullCate){
        // When null categories are discarded, categoryIndex counts only non-null categories, so it
        // is mapped back to its position in the full list.
        if(isDiscardNullCate){
            int count = 0;
            for(int i = 0, len = nullCate.length; i < len; i++){
                if(!nullCate[i]){
                    count++;
                }
                // E.g. nullCate [false, true, false, false] with categoryIndex 1: the count
                // reaches 2 at i = 2, so 2 is returned; an index with no match falls back to
                // categoryIndex unchanged.
                if(count == categoryIndex + 1){
                    return i;
                }
            }
        }
        return categoryIndex;
    }

    /**
     * 创建DataPointLabel
     * @param plotGlyph 图形
     */
    protected void createDataPointLabel(PlotGlyph plotGlyph) {
        // Percentages are computed for the whole glyph before any label text is created below.
        plotGlyph.calculateDataPointPercentValue();

        createDataLabel4EverySeries(plotGlyph);
    }


    /**
     * 根据条件为DataPoint添加标签
     * @param plotGlyph 图形
     */
    protected void createDataLabel4EverySeries(PlotGlyph plotGlyph) {
        int sizeofSeries = plotGlyph.getSeriesSize();
        for (int i = 0; i < sizeofSeries; i++) {
            DataSeries dataSeries = plotGlyph.getSeries(i);

            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                DataPoint dataPoint = dataSeries.getDataPoint(j);
                // Points with null values get no label at all.
                if (!dataPoint.isValueIsNull()) {
                    createDataLabel4DataPointWithCondition(dataPoint, getSeriesIndexConditionCollection(i));
                }
            }
        }
    }

    /* return the conditionCollection on series of seriesIndex */
    protected ConditionCollection getSeriesIndexConditionCollection(int seriesIndex){
    	// The base class uses one collection for every series; subclasses can return a per-series
    	// collection, which the trend-line and label code here looks up by index.
    	return getConditionCollection();
    }


    /**
     * 为每一个dataPoint根据条件创建dataLabel
     * @param dataPoint  DataPoint
     */
    protected void createDataLabel4DataPointWithCondition(DataPoint dataPoint, ConditionCollection conditionCollection) {
        DataPointLabelInfo dataLabelAttr = new DataPointLabelInfo();
        // Fills the label settings from the conditions that match this point, with an empty
        // default palette.
        getConditionCollection().changeStyleConditionWithInfo(dataLabelAttr, dataPoint, new Color[0]);
        String seriesLabel = dataLabelAttr.getSeriesLabel();
        // For pie points the first ${CATEGORY} token and the one character after it are removed,
        // e.g. "${SERIES},${CATEGORY},${VALUE}" becomes "${SERIES},${VALUE}"; a token at the very
        // end is removed alone.
        if(ComparatorUtils.equals(dataPoint.getType(), "DataPoint4Pie")
                && seriesLabel != null && seriesLabel.contains("${CATEGORY}")){
            int start = seriesLabel.indexOf("${CATEGORY}");
            int length = "${CATEGORY}".length();
            int removeNum = start + length + (seriesLabel.length() > start + length ? 1 : 0);
            dataLabelAttr.setSeriesLabel(seriesLabel.substring(0, start) + seriesLabel.substring(removeNum));
        }
        TextGlyph textGlyph = new TextGlyph();
        /* 初始化标签的可见度. */
        textGlyph.setVisible(true);
        getConditionCollection().changeStyleConditionWithInfo(textGlyph, dataPoint, new Color[0]);

        // An empty label text leaves the point without any data label.
        String dataLabel = dataLabelAttr.createLabelText(dataPoint);
        if (StringUtils.isNotEmpty(dataLabel)) {
            textGlyph.setText(dataLabel);
            // A non-empty label is made visible again here, so it shows even if a condition turned
            // the glyph off above.
            textGlyph.setVisible(true);
            //设置textGlyph的继承自dataLabelAttr的textAttr
            textGlyph.setTextAttr(dataLabelAttr.getTextAttr());
            dataPoint.setDataLabel(textGlyph);
        }
    }
    //地图类型的dataLabel，按DataPoint4Map的条件创建
    protected void createDataLabelWithDataPoint4Map(DataPoint dp,DataPoint4Map dataPoint){
        // Map version: conditions are matched against the DataPoint4Map, the text comes from
        // createLabelText4Map on dp, and the label is attached to dp; there is no pie-token
        // stripping.
        DataPointLabelInfo dataLabelAttr = new DataPointLabelInfo();
        getConditionCollection().changeStyleConditionWithInfo(dataLabelAttr, dataPoint, new Color[0]);
        TextGlyph textGlyph = new TextGlyph();
        /* 初始化标签的可见度. */
        textGlyph.setVisible(true);
        getConditionCollection().changeStyleConditionWithInfo(textGlyph, dataPoint, new Color[0]);

        String dataLabel = dataLabelAttr.createLabelText4Map(dp);
        // As in the general version, an empty text means no label, and a non-empty one is forced
        // visible.
        if (StringUtils.isNotEmpty(dataLabel)) {
            textGlyph.setText(dataLabel);
            textGlyph.setVisible(true);
            //设置textGlyph的继承自dataLabelAttr的textAttr
            textGlyph.setTextAttr(dataLabelAttr.getTextAttr());
            dp.setDataLabel(textGlyph);
        }
    }

    /**
     * 组合图的大小。
     */
    public double getCombinedSize() {
        return combinedSize;
    }

    /**
     * 组合图的大小。
     *
     * @param combinedSize
     */
    public void setCombinedSize(double combinedSize) {
        // Read back by getCombinedSize; readerAttr and writeXML carry it through the combinedSize
        // attribute.
        this.combinedSize = combinedSize;
    }

    /**
     * 是否存在 MarkerType。
     */
    public DataSeriesCondition exsitMarkerType() {
        // Only the default (global) condition attributes are searched; a marker type set in a
        // per-series condition is not found here.
        ConditionAttr defaultAttr = getConditionCollection().getDefaultAttr();
        if (defaultAttr != null) {
            // Returns the marker-type attribute itself, or null when the defaults have none.
            return defaultAttr.getExisted(AttrMarkerType.class);
        }

        return null;
    }

    /**
     * 线形样式是否定义
     *
     * @return 是否定义
     */
    public boolean isExsitLineStyle() {
        ConditionAttr defaultAttr = getConditionCollection().getDefaultAttr();

        // Like exsitMarkerType, only the default attributes count.
        return defaultAttr != null && defaultAttr.getExisted(AttrLineStyle.class) != null;
    }


    public double getMaxValueFromData(ChartData data, ChartAxisPosition chartAxisPosition) {
        // Scans every series from 0 to the data's series count for the given axis.
        return getMaxValueFromData(data, 0, ((NormalChartData) data).getSeriesCount(), chartAxisPosition);
    }

    public boolean isUseSecondAxis(){
        boolean result = false;
        // Starts from the default axis position and then checks each series condition; the first
        // AXIS_RIGHT found makes the answer true.
        AttrAxisPosition defaultAxis = getConditionCollection().getDefaultAttr().getExisted(AttrAxisPosition.class);
        if(defaultAxis != null){
            result = ComparatorUtils.equals(defaultAxis.getAxisPosition(), ChartAxisPosition.AXIS_RIGHT);
        }
        ConditionCollection conditionCollection = getConditionCollection();
        int count = conditionCollection.getConditionAttrSize();
        for(int i = 0; i < count; i ++){
            ConditionAttr conditionAttr = conditionCollection.getConditionAttr(i);
            defaultAxis = conditionAttr.getExisted(AttrAxisPosition.class);
            if(defaultAxis != null && ComparatorUtils.equals(ChartAxisPosition.AXIS_RIGHT, defaultAxis.getAxisPosition())){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 从数据中取出当前系列数据的最大值
     *
     * @param data 数据
     * @param startIndex 开始索引
     * @param endIndex 结束索引
     * @return 最大值
     */
    public double getMaxValueFromData(ChartData data, int startIndex, int endIndex, ChartAxisPosition chartAxisPosition) {
        // Starts at 0, so the maximum is never below 0; data that is all negative yields 0.
        double value = 0;
        NormalChartData normalChartData = (NormalChartData) data;

        for (int i = 0; i < normalChartData.getCategoryLabelCount(); i++) {
            for (int j = startIndex; j < normalChartData.getSeriesCount() && j < endIndex; j++) {
                Number value1 = normalChartData.getValueAt(j, i);

                AttrAxisPosition attrAxisPosition = (AttrAxisPosition) getConditionCollection().
                        getDataSeriesCondition(AttrAxisPosition.class, j);
                if(value1 != null && ComparatorUtils.equals(attrAxisPosition.getAxisPosition(), chartAxisPosition)) {
                    value = value1.doubleValue() > value ? value1.doubleValue() : value;
                }
            }
        }

        // The minimum is computed over all series, not just startIndex..endIndex, and both start
        // at 0, so they are equal only when the axis has no values above or below 0 (e.g. all zero
        // or none); then the maximum becomes 10.
        if (value == getMinValueFromData(normalChartData, false, chartAxisPosition)) {
            //数据类型一样时，最大刻度值比最大值大10
            value += 10;
        }
        return value;
    }

    /**
     * 从数据中取出最小值
     *
     * @param data          数据
     * @param onlyFraction  是否仅仅小数
     * @return 最小值
     */
    public double getMinValueFromData(ChartData data, boolean onlyFraction, ChartAxisPosition chartAxisPosition) {
        // In fraction mode the result is the smallest value strictly between 0 and 1, e.g. 0.3,
        // 0.05 and 2 give 0.05; otherwise it is the smallest value, starting from 0, so it is
        // never above 0.
        double value = 0;
        if (onlyFraction) {
            value = Double.MAX_VALUE;
        }
        NormalChartData normalChartData = (NormalChartData) data;

        for (int i = 0; i < normalChartData.getCategoryLabelCount(); i++) {
            for (int j = 0; j < normalChartData.getSeriesCount(); j++) {
                Number value1 = normalChartData.getValueAt(j, i);
                AttrAxisPosition attrAxisPosition = (AttrAxisPosition) getConditionCollection().
                        getDataSeriesCondition(AttrAxisPosition.class, j);
                if(value1 != null && ComparatorUtils.equals(attrAxisPosition.getAxisPosition(), chartAxisPosition)) {
                    if (onlyFraction) {
                        double currentValue = value1.doubleValue();
                        // Values at or beyond 0 and 1 are ignored in fraction mode.
                        if (currentValue < value && currentValue > 0 && currentValue < 1) {
                            value = currentValue;
                        }
                    } else {
                        value = value1.doubleValue() < value ?
                                value1.doubleValue() : value;
                    }
                }
            }
        }

        // Only reachable in fraction mode when no value lies between 0 and 1; the result is then
        // 1.
        if (value == Double.MAX_VALUE) {
            //没有小数,为1
            value = 1;
        }

        return value;
    }

    /**
     * 给设计器分类是否同一,简单按类名.
     * @param ob 对象
     * @return 是则返回true.
     */
    public boolean match4GUI(Plot ob){
    	// Plots match when they are of exactly the same class, whatever their settings; a subclass
    	// and its parent do not match.
    	if (ob == null){
    		return false;
    	}

    	return ComparatorUtils.equals(
    		this.getClass().getName(), ob.getClass().getName());
    }

    /**
     * 判断是否是相2D类似的图形.
     * @param ob ChartPlot
     * @return 是则返回true.
     */
    public abstract boolean matchPlotType(Plot ob);

    /*
     * 清楚chart不支持的属性和图例.
     * */
    public void clearConditionAttrAndRenewLegend(Plot ob){
    	// The condition attributes are cleared even when ob is null; only the legend step depends
    	// on ob.
    	getConditionCollection().clearConditionAttr();

    	if (ob == null){
			return;
		}

    	if(ob.getLegend() != null){
    		// Takes ob's legend object by reference, so both plots share the same legend
    		// afterwards.
    		setLegend(ob.getLegend());
    	} else {
    		setLegend(new Legend());
    	}
    }

    /*
     * 重置图例为null
     * */
    public void resetNullLegendAttr(){
    	// After this createLegendGlyph returns null and writeXML writes no legend.
    	setLegend(null);
    }

    public boolean isHaveAxis(){
        return true;
    }

    public Axis getAxis(int seriesIndex){
        // Uses the Y_INT_AXIS and SECOND_INT_AXIS codes above; the parameter is an axis code, not
        // a real series index.
        switch (seriesIndex){
            case Y_INT_AXIS: return getyAxis();
            case SECOND_INT_AXIS: return getSecondAxis();
            default: return getxAxis();
        }
    }


    public Axis getAxis(String axisName){
        // Compares against the three name constants; any other name returns null.
        if(ComparatorUtils.equals(X_AXIS, axisName)){
            return getxAxis();
        } else if(ComparatorUtils.equals(Y_AXIS, axisName)){
            return getyAxis();
        } else if(ComparatorUtils.equals(SECOND_AXIS, axisName)){
            return getSecondAxis();
        }
        return null;
    }

    public Axis getxAxis(){
        // The base class has no axes; these getters return null and the setters below discard
        // their argument, so subclasses with axes override them in pairs.
        return null;
    }

    public void setxAxis(Axis axis){

    }

    public Axis getyAxis(){
        return null;
    }

    public void setyAxis(Axis axis){

    }

    public Axis getSecondAxis(){
        return null;
    }

    public void setSecondAxis(Axis axis){

    }

    public void setSeriesDragEnable(boolean enable){
    	// Stored regardless of support; isSeriesDragEnable and install4PlotGlyph apply the support
    	// check.
    	seriesDragEnable = enable;
    }


    public boolean isSeriesDragEnable(){
    	// True only when the flag is set and the subclass supports dragging.
    	return seriesDragEnable && isSupportSeriesDrag();
    }

    /**
     * 分析线属性中文字标签的名字
     * @return 文字标签
     */
    public String[] getAlertLinePaneTitle(){
        // No analysis-line labels by default.
        return new String[0];
    }

    public boolean isSupportDataSheet(){
        return false;
    }

    public boolean isSupportMoreCate(){
        return false;
    }

    public boolean isSupportCate(){
        return false;
    }



    public boolean isSupportDataSeriesAttr(){
        return true;
    }

    public boolean isSupportDataLabelAttr(){
        return true;
    }


    public boolean isSupportDataSeriesCondition(){
        return true;
    }

    public boolean isSupport3D(){
        return false;
    }

    public boolean isSupportAnimate(){
    	return true;
    }

    /**
     * Gates both the per-series and glyph-level drag flags in install4PlotGlyph and the result of
     * isSeriesDragEnable.
     */
    public boolean isSupportSeriesDrag(){
    	return false;
    }

    public boolean isSupportAutoRefresh(){
    	return true;
    }

    public boolean is3D(){
    	return false;
    }

    public boolean isSupportZoomCategoryAxis(){
    	return false;
    }

    public boolean isSupportZoomDirection(){
    	return false;
    }

    public boolean isSupportCategoryFilter(){
    	return true;
    }

    public boolean isSupportSeriesFilter(){
    	return true;
    }

    public boolean isSupportLeadLine(){
    	return false;
    }

    public boolean isSupportValuePercent(){
    	return true;
    }

    public boolean isSupportAddress4Gis(){
        return false;
    }

    public void setAutoRefreshPerSecond(int seconds){
    	// Not checked here; 0 is the default and is written to XML as is.
    	this.autoRefreshPerSecond = seconds;
    }

    public int getAutoRefreshPerSecond(){
    	return this.autoRefreshPerSecond;
    }

    /**
     * 手动配置时默认图表数据集
     *
     * @return 图表数据集
     */
    public abstract ChartData defaultChartData();

    public ChartData defaultSecondMoreCate() {
        // Sample data for a chart with two category levels, built from the ChartUtils sample
        // arrays.
        NormalChartData data = new NormalChartData(ChartUtils.MORE_SECOND_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_SECOND_VALUES);
        data.setSecondCates(ChartUtils.SECOND_CATE);
        return data;
    }

    public ChartData defaultThirdMoreCate() {
        // Sample data for three category levels: both the second and third category arrays are
        // set.
        NormalChartData data = new NormalChartData(ChartUtils.MORE_THIRD_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_THIRD_VALUES);
        data.setSecondCates(ChartUtils.THIRD_SECOND_CATE);
        data.setThirdCates(ChartUtils.THIRD_CATE);
        return data;
    }

    /**
     * 获取hidden的交互panel数组
     *
     * @return hidden的交互panel数组
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[0];
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Lets GeneralInfo handle its own elements first; the same node is then offered to the
        // DataProcessor check and to readPlotXML.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if(ComparatorUtils.equals(tagName, "DataProcessor")){
            	// Reads the processor through the generic XML helper, matching the DataProcessor
            	// element written by writeXML.
            	setDataProcessor((DataProcessor)GeneralXMLTools.readXMLable(reader));
            }
        }
        // readPlotXML has no DataProcessor branch, so that element is handled only by the check
        // above.
        readPlotXML(reader);
    }

    protected void readPlotXML(XMLableReader reader){
    	if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("NewSeriesCollection".equals(tagName)) {
                // This element is taken as is, while the ConditionCollection element goes through
                // the migration in readerCollection.
                conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());

            } else if ("ConditionCollection".equals(tagName)) {
                readerCollection(reader);

            } else if ("Legend".equals(tagName)){
            	this.legend = (Legend)reader.readXMLObject(new Legend());
            }
            else if("DataSheet".equals(tagName)){
            	this.dataSheet = (DataSheet) reader.readXMLObject(new DataSheet());
            } else if (isHyperlink(tagName)){
            	// Any of three element names is read into the same hyperlink group; writeXML
            	// writes it with the group's own tag.
            	this.hotHyperLink = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
            }
            else if (tagName.equals("Attr")){
				readerAttr(reader);
            }
            else if(tagName.equals("Shadow")){
				// Shadow and OuterLight elements are read only to decide plotStyle; the objects
				// themselves are discarded.
				Shadow shadow = (Shadow) reader.readXMLObject(new Shadow());
				if(shadow.getShadowColor() != null){
					plotStyle = 2;
				}
            }
            else if(tagName.equals("OuterLight")){
				OuterLight out = (OuterLight) reader.readXMLObject(new OuterLight());
				if(out.isNoOuterLight()){
					plotStyle = 2;
				}
            }
            else if(tagName.equals("newHotTooltipStyle") || tagName.equals("HotTooltipStyle")){
				// Both tooltip element names go to readHotTipStyle, which treats them differently.
				readHotTipStyle(reader, tagName);
            } else if(tagName.equals("newPlotFillStyle")){
            	// newPlotFillStyle is a wrapper element whose child holds the AttrFillStyle,
            	// matching what writeXML writes.
            	reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader1) {
                        if (reader1.isChildNode()) {
                            plotFillStyle = (AttrFillStyle) reader1.readXMLObject(new AttrFillStyle());
                        }

                    }
                });
            }
        }
    }

    private boolean isHyperlink(String tagName){
    	// Returns true for any of the three element names that hold the hotHyperLink group.
    	return ComparatorUtils.equals("NameJavaScriptGroup",tagName)
    	|| ComparatorUtils.equals("NameHyperlinks", tagName)
    	|| ComparatorUtils.equals("HyperlinkMap", tagName);
    }

	private void readerCollection(XMLableReader reader){
		// After reading, three global default attributes are migrated, in the steps below.
		this.conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());

        //全局的填充移到plotFillStyle
        AttrFillStyle backgroundAttr = conditionCollection.getDefaultAttr().getExisted(AttrFillStyle.class);
        // A global fill in the defaults becomes the plot fill and is removed from the defaults, so
        // it is not applied twice.
        if (backgroundAttr != null) {
            //backgroundAttr是全局的填充
            setPlotFillStyle(backgroundAttr);
            conditionCollection.getDefaultAttr().remove(backgroundAttr);
        }
        //非雷达图去掉全局的非零透明度
        if(!(this instanceof RadarPlot)){
            AttrAlpha alpha = conditionCollection.getDefaultAttr().getExisted(AttrAlpha.class);
            // For every plot except RadarPlot, a non-zero global alpha is dropped; an alpha of
            // exactly 0 is kept.
            if(alpha != null && alpha.getAlpha() != 0.0f){
                conditionCollection.getDefaultAttr().remove(alpha);
            }
        }
        //非饼图去掉全局的边框
        AttrBorder attrBorder = conditionCollection.getDefaultAttr().getExisted(AttrBorder.class);
        // A global border is kept only for PiePlot and removed for every other plot type.
        if(attrBorder != null && !(this instanceof PiePlot)){
        	conditionCollection.getDefaultAttr().remove(attrBorder);
        }

	}

	protected void readerAttr(XMLableReader reader){
		String tooltipStyle = null;
		// The tooltip is reset only when the hotTooltip attribute is present and passes
		// isUseOldTip; writeXML never writes this attribute.
		if((tooltipStyle = reader.getAttrAsString("hotTooltip", null)) != null && isUseOldTip(tooltipStyle)){
            hotTooltipStyle = getDefaultTooltipStyle();
        }
		// Each default matches the field initialiser, so missing attributes give the same state as
		// a new plot.
		this.isNullValueBreak = reader.getAttrAsBoolean("isNullValueBreak", true);
		this.combinedSize = reader.getAttrAsDouble("combinedSize",
				DEFAULT_SIZE);
		this.autoRefreshPerSecond = reader.getAttrAsInt("autoRefreshPerSecond", 0);
		this.seriesDragEnable = reader.getAttrAsBoolean("seriesDragEnable", false);
		this.plotStyle = reader.getAttrAsInt("plotStyle", 0);
		this.showUnit = reader.getAttrAsString("showUnit", null);
		this.secondShowUnit = reader.getAttrAsString("secondShowUnit", null);
		// Checked after plotStyle is read, so isHighChart true overrides any stored plotStyle with
		// 2; writeXML never writes this attribute.
		if(reader.getAttrAsBoolean("isHighChart", false)){
			plotStyle = 2;
		}
	}

	private void readHotTipStyle(XMLableReader reader, String tagName){
		// The new element replaces the whole style, falling back to the default when its series
		// label is an old-style template.
		if (tagName.equals("newHotTooltipStyle")){
        	reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader1) {
                    if (reader1.isChildNode()) {
                    	AttrContents attrContents = (AttrContents)reader1.readXMLObject(new AttrContents());
                    	String seriesLabel = attrContents.getSeriesLabel();
                    	if(isUseOldTip(seriesLabel)){
                    		attrContents = getDefaultTooltipStyle();
                    	}
                    	hotTooltipStyle = attrContents;
                    }
                }
            });
        } else if(tagName.equals("HotTooltipStyle")){
        	reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader1) {
                    if (reader1.isChildNode()) {
                   	 	AttrContents attrContents = (AttrContents)reader1.readXMLObject(new AttrContents());
                   	 	// Reads the series label from the existing hotTooltipStyle, so that field
                   	 	// must be non-null when this element is read.
                   	 	attrContents.setSeriesLabel(hotTooltipStyle.getSeriesLabel());
	                    hotTooltipStyle = attrContents;
                   }
               }
            });
        }

	}

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The Attr element carries the plain fields that readerAttr reads back, under the same
        // attribute names.
        writer.startTAG("Attr")
                .attr("isNullValueBreak", this.isNullValueBreak)
                .attr("autoRefreshPerSecond", autoRefreshPerSecond)
                .attr("seriesDragEnable", this.seriesDragEnable)
                .attr("plotStyle", this.plotStyle)
                .attr("showUnit", this.showUnit)
                .attr("secondShowUnit", this.secondShowUnit)
                .attr("combinedSize", combinedSize)
                .end();
        if (hotTooltipStyle != null){
        	// Written under newHotTooltipStyle, so reading it back takes the branch that replaces
        	// the whole style.
        	writer.startTAG("newHotTooltipStyle");
        	hotTooltipStyle.writeXML(writer);
        	writer.end();
        }
        if (getConditionCollection() != null) {
            // The collection writes its own element; it is read back by readPlotXML or
            // readerCollection, depending on the tag it uses.
            getConditionCollection().writeXML(writer);
        }
        if (legend != null) {
        	this.legend.writeXML(writer);
        }

        if (dataSheet != null){
        	this.dataSheet.writeXML(writer);
        }
        if (hotHyperLink != null){
        	this.hotHyperLink.writeXML(writer);
        }

        if(this.dataProcessor != null) {
        	// Written under the DataProcessor element name that readXML looks for.
        	GeneralXMLTools.writeXMLable(writer, this.dataProcessor, "DataProcessor");
        }

        if(plotFillStyle != null){
        	// Wrapped in newPlotFillStyle so readPlotXML can find it and read the single child.
        	writer.startTAG("newPlotFillStyle");
        	plotFillStyle.writeXML(writer);
        	writer.end();
        }
    }


    /**
     * 克隆对象
     *
     * @return plot对象
     * @throws java.lang.CloneNotSupportedException
     *          clone异常
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the primitive fields and references; the steps below replace the
        // nested objects with their own clones so the copy can be edited independently.
        Plot plot = (Plot) super.clone();

        if (getConditionCollection() != null) {
            // Goes through the setter with a cloned collection, so the two plots no longer share
            // condition attributes.
            plot.setConditionCollection((ConditionCollection) getConditionCollection().clone());
        }

        if (this.legend != null) {
            plot.legend = (Legend) legend.clone();
        }

        if(hotHyperLink != null){
        	plot.hotHyperLink = (NameJavaScriptGroup) hotHyperLink.clone();
        }

        if(dataSheet != null){
        	plot.dataSheet = (DataSheet) dataSheet.clone();
        }

        if (this.hotTooltipStyle != null){
        	plot.hotTooltipStyle = (AttrContents) this.hotTooltipStyle.clone();
        }

        if(this.plotFillStyle != null){
        	plot.plotFillStyle = (AttrFillStyle) this.plotFillStyle.clone();
        }
        // Copies the null-break flag explicitly, even though super.clone has already copied
        // primitives.
        plot.isNullValueBreak = this.isNullValueBreak();
        // Clones the processor without a null check, so a plot whose processor was set to null
        // cannot be cloned.
        plot.setDataProcessor((DataProcessor)this.getDataProcessor().clone());
        return plot;
    }

    /**
     * 相等比较
     *
     * @param o 比较对象
     * @return 相等true
     */
    @Override
    public boolean equals(Object o) {
    	// Plots are equal only when they have the same runtime class name, equal configuration
    	// fields and equal GeneralInfo state; combinedSize is compared with ==.
    	return o instanceof Plot &&
    			ComparatorUtils.equals(o.getClass().getName(), this.getClass().getName())&&
    			ComparatorUtils.equals(((Plot) o).hotHyperLink, this.hotHyperLink) &&
    		    	ComparatorUtils.equals(this.hotTooltipStyle, ((Plot) o).hotTooltipStyle) &&
    			ComparatorUtils.equals(((Plot) o).getDataSheet(), this.getDataSheet()) &&
    			ComparatorUtils.equals(((Plot) o).getLegend(), this.getLegend()) &&
    			ComparatorUtils.equals(((Plot) o).getConditionCollection(), this.getConditionCollection()) &&
    			this.isNullValueBreak == ((Plot) o).isNullValueBreak &&
                this.autoRefreshPerSecond == ((Plot) o).autoRefreshPerSecond &&
                this.seriesDragEnable == ((Plot) o).seriesDragEnable &&
                ComparatorUtils.equals(this.plotFillStyle, ((Plot) o).getPlotFillStyle()) &&
                this.plotStyle == ((Plot) o).plotStyle &&
                this.combinedSize == ((Plot) o).combinedSize &&
                ComparatorUtils.equals(this.showUnit, ((Plot) o).showUnit) &&
                ComparatorUtils.equals(this.secondShowUnit, ((Plot) o).secondShowUnit) &&
                ComparatorUtils.equals(((Plot) o).getDataProcessor(), this.getDataProcessor()) &&
    			super.equals(o);
    }

    public boolean isMeterPlot() {
        return false;
    }

    public TextAttr getValueTextAttr(){
    	return null;
    }

    public TextAttr getUnitTextAttr(){
    	return null;
    }

    public TextAttr getCategoryNameTextAttr(){
    	return null;
    }

    public void setValueTextAttr(TextAttr textAttr){

    }

    public void setUnitTextAttr(TextAttr textAttr){

    }

    public void setCategoryNameTextAttr(TextAttr textAttr){

    }

    public void setShowCateName(boolean showCateName) {

    }

    // 是否为合法的图表
    public boolean isValidPlot(){
    	return true;
    }

    public boolean isShowCateName(){
    	return true;
    }

	public String getPlotSmallIconPath(){
		// Default toolbar icon path for plot types that do not override it.
		return "com/fr/design/images/toolbar/column/0";
	}

	public ChartTypeValueCollection getPlotType(){
		// Default plot-type value for plot types that do not override it.
		return ChartTypeValueCollection.COLUMN;
	}

	public int getDetailType(){
		return 0;
	}

	protected boolean isSupportAxisLabelWrapShow() {
		return false;
	}

	public boolean isSupportTooltipSeriesType(){
		return false;
	}

    public boolean isSupportDelimiter(){
    	return true;
    }

    /**
     * 地图类型的图表返回true，其他均为false。
     * @return 默认是false.
     */
    public boolean isMapPlot() {
    	return false;
    }

    public boolean isShowAllDataPointLabel() {
        return false;
    }

    public boolean isSupportPlotBackground(){
    	return true;
    }

    /**
     * 是否具有根据地图region参数属性的dataLabel
     * @return true-具有，false-不具有
     */
    public boolean isMapKindLabel(){
    	return false;
    }

    /**
     * 是否具有根据gis thematic参数属性的dataLabel
     * @return true-具有，false-不具有
     */
    public boolean isGisKindLabel(){
    	return false;
    }

    // 是否支持图例
    public boolean isSupportLegend(){
		return true;
	}

    public boolean isSupportAxisLineStyle(){
        return true;
    }

    /**
     * 根据类型判断是否支持
     * @param clazz 实例
     * @return 是否支持
     */
    public boolean accept(Class<? extends Plot> clazz) {
        // Accepts only Plot.class itself; passing any subclass returns false unless that subclass
        // overrides this method.
        return ComparatorUtils.equals(Plot.class, clazz);
    }

    // 是否需要重命名超链接面板
    public boolean isNeedRenameHyperLinkPane(){
        return true;
    }

    // 超链接参数
    public HyperLinkPara[] hyperLinkParas() {
        // Default list of hyperlink parameters; getHyperLinkEditorMap builds its formulas from it.
        return HyperLinkParaHelper.NORMAL;
    }

    /**
     * 获取label和formula的键值对
     * @return key-label，value-formula
     */
    public HashMap<String, BaseFormula> getHyperLinkEditorMap(){
        // One formula per parameter, keyed by the parameter name; if two parameters share a name,
        // the later one replaces the earlier in the map.
        HashMap<String, BaseFormula> map = new HashMap<String, BaseFormula>();
        for (HyperLinkPara para : hyperLinkParas()) {
            map.put(para.getName(), BaseFormula.createFormulaBuilder().build(para.getFormulaContent()));
        }
        
        return map;
    }

    /**
     * 图表高级交互功能是否有被使用
     * @return 返回true使用了高级交互
     */
    public boolean anyChartAdvancedInteractionUse() {
        ConditionCollection conditionCollection = getConditionCollection();
        // With no collection there is nothing to check, so no advanced interaction is reported.
        if (conditionCollection == null) {
            return false;
        }

        // 先判断全局配置
        if (hasEffect(conditionCollection.getDefaultAttr())) {
            return true;
        }

        // 再具体到DataSeries
        int size = conditionCollection.getConditionAttrSize();
        // Walks each series condition in order and stops at the first one with an enabled effect.
        for (int i = 0; i < size; i++) {
            ConditionAttr seriesCondition = conditionCollection.getConditionAttr(i);

            if (hasEffect(seriesCondition)) {
                return true;
            }
        }

        return false;
    }

    protected boolean hasEffect(ConditionAttr defaultAttr) {
        // True only when the attributes contain an AttrEffect and that effect is enabled; a
        // present but disabled effect does not count.
        AttrEffect attrEffect = defaultAttr.getExisted(AttrEffect.class);
        return attrEffect != null && attrEffect.isEnabled();
    }
}
