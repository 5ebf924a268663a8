/*
 * Models a stock chart plot: it holds the colors and line widths for high-low lines and up/down
 * bars, derives price and volume axis ranges from open, high, low, close and volume data, and
 * builds the StockPlotGlyph that draws it. createPlotGlyph runs three steps in order. It first
 * attaches an error tooltip when high, low or close data are missing. installAxisGlyph then gives
 * the price axis, and the second axis when volume exists, explicit ranges. Last, install4PlotGlyph
 * copies the stock styles onto the glyph. addSeries2PlotGlyph turns each category into one
 * DataPoint4Stock inside a single series. readXML, readStockAttr and writeXML persist the style
 * fields under a StockAttr tag, storing colors as ARGB integers.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Stock;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.StockPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 股票图
 */

public class StockPlot extends RectanglePlot {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "StockPlot";
    public static final String NONE = Inter.getLocText("Fine-Engine_Chart_Data_None");
    /**
     * Multiplier that getMaxValueFromData applies only to the right (volume) axis maximum. When
     * that axis starts at zero, volume bars fill at most a quarter of its span; a largest volume
     * of 82 gives an axis maximum of 328.
     */
    public static final double JUST_BEAUTIFUL = 4.0;
    // 默认数据
    private static final Object[] OPEN_VALUE = {"10", "18", "24", "28", "30", "31", "31", "50", "28", "26", "30", "25", "30", "50", "60", "77", "80", "82", "82", "80", "77", "78", "79", "60", "50", "40", "80", "40", "30", "20", "10", "30"};
    private static final Object[] HIGH_VALUE = {"20", "28", "34", "38", "40", "41", "41", "70", "48", "66", "50", "45", "50", "70", "80", "97", "100", "92", "92", "110", "97", "88", "99", "70", "60", "50", "84", "47", "39", "25", "20", "39"};
    private static final Object[] LOW_VALUE = {"8", "18", "24", "24", "25", "21", "11", "20", "18", "16", "10", "15", "10", "30", "50", "67", "70", "72", "62", "60", "57", "58", "69", "50", "45", "30", "70", "30", "20", "10", "3", "20"};
    private static final Object[] CLOSE_VALUE = {"18", "20", "28", "30", "31", "31", "20", "28", "26", "30", "25", "30", "50", "60", "77", "80", "82", "82", "80", "77", "78", "79", "75", "50", "55", "50", "70", "35", "33", "13", "15", "34"};
    private static final Object[] VOLUME_VALUE = {"18", "14", "28", "30", "31", "31", "20", "28", "26", "30", "25", "30", "50", "60", "77", "80", "82", "82", "80", "77", "78", "79", "60", "50", "55", "50", "70", "35", "33", "13", "15", "34"};
    // 股票属性
    private int highLowLineStyle;
    private Color highLowLineColor;
    /**
     * Each up-bar and down-bar field starts from the constructor value. readStockAttr replaces it
     * when the StockAttr tag carries it, and install4PlotGlyph copies it onto each new glyph.
     */
    private int upBarBorderLineStyle;
    private Color upBarBorderLineBackground;
    private Color upBarBackground;
    private int downBarBorderLineStyle;
    private Color downBarBorderLineBackground;
    private Color downBarBackground;

    /**
     * Starts with line widths of 1, gray high-low lines, red up bars and green down bars (border
     * and fill alike). It creates the category, price and second axes before resetNullLegendAttr
     * is applied.
     */
    public StockPlot() {
        super();
        this.highLowLineStyle = 1;
        this.highLowLineColor = Color.gray;
        this.upBarBorderLineStyle = 1;
        this.upBarBorderLineBackground = new Color(200, 45, 49);
        this.upBarBackground = new Color(200, 45, 49);
        this.downBarBorderLineStyle = 1;
        this.downBarBorderLineBackground = new Color(0, 127, 84);
        this.downBarBackground = new Color(0, 127, 84);
        this.setxAxis(new CategoryAxis(3));
        this.setyAxis(new ValueAxis(2));
        this.setSecondAxis(new ValueAxis(4));
        resetNullLegendAttr();
    }

    /**
     * 绘图属性布局
     */
    public String getPlotDataPaneName() {
        return XML_TAG;
    }

    @Override
    public String[] getAlertLinePaneTitle() {
        return new String[]{"Fine-Design_Report_Main_Value_Axis", "Fine-Design_Chart_Second_Value_Axis"};
    }

    /**
     * 清除条件属性和图例
     *
     * @param plot 同类绘图属性
     */
    @Override
    public void clearConditionAttrAndRenewLegend(Plot plot) {
        // The legend defaults are reapplied after the superclass clears condition attributes, so
        // the legend state matches a freshly constructed plot.
        super.clearConditionAttrAndRenewLegend(plot);
        resetNullLegendAttr();
    }

    /**
     * 是否支持趋势线
     *
     * @return 是则返回true
     */
    @Override
    public boolean isSupportTrendLine() {
        return true;
    }

    /**
     * high-low线的粗细
     *
     * @return 线的粗细
     */
    public int getHighLowLineStyle() {
        return highLowLineStyle;
    }

    /**
     * high-low线的粗细
     *
     * @param highLowLineStyle high-low线的粗细
     */
    public void setHighLowLineStyle(int highLowLineStyle) {
        this.highLowLineStyle = highLowLineStyle;
    }

    /**
     * high-low线的颜色
     *
     * @return 颜色对象
     */
    public Color getHighLowLineColor() {
        return highLowLineColor;
    }

    /**
     * high-low线的颜色
     *
     * @param highLowLineColor high-low线的颜色
     */
    public void setHighLowLineColor(Color highLowLineColor) {
        this.highLowLineColor = highLowLineColor;
    }

    /**
     * 上升柱边框线的粗细
     *
     * @return 线的粗细
     */
    public int getUpBarBorderLineStyle() {
        return upBarBorderLineStyle;
    }

    /**
     * 上升柱边框线的粗细,默认是1
     *
     * @param upBarBorderLineStyle 即线的粗细
     */
    public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
        this.upBarBorderLineStyle = upBarBorderLineStyle;
    }

    /**
     * 上升柱边框线颜色
     *
     * @param upBarBorderLineBackground 边框线颜色
     */
    public void setUpBarBorderLineBackground(Color upBarBorderLineBackground) {
        this.upBarBorderLineBackground = upBarBorderLineBackground;
    }

    /**
     * 获取上升柱边框颜色
     *
     * @return 颜色
     */
    public Color getUpBarBorderLineBackground() {
        return upBarBorderLineBackground;
    }

    /**
     * 获取上升柱背景颜色
     *
     * @return 颜色对象
     */
    public Color getUpBarBackground() {
        return upBarBackground;
    }

    /**
     * 设置上升柱的背景色
     *
     * @param upBarBackground 上升柱的背景色
     */
    public void setUpBarBackground(Color upBarBackground) {
        this.upBarBackground = upBarBackground;
    }

    /**
     * 下降柱边框线的粗细
     *
     * @return 下降柱边框线的粗细
     */
    public int getDownBarBorderLineStyle() {
        return downBarBorderLineStyle;
    }

    /**
     * 设置下降柱边框线的粗细,默认是1
     *
     * @param downBarBorderLineStyle 边框粗细
     */
    public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
        this.downBarBorderLineStyle = downBarBorderLineStyle;
    }

    /**
     * 下降柱边框颜色
     *
     * @param downBarBorderLineBackground 边框颜色
     */
    public void setDownBarBorderLineBackground(Color downBarBorderLineBackground) {
        this.downBarBorderLineBackground = downBarBorderLineBackground;
    }

    /**
     * 下降柱边框颜色
     *
     * @return 边框颜色
     */
    public Color getDownBarBorderLineBackground() {
        return downBarBorderLineBackground;
    }

    /**
     * 获取下降柱背景色
     *
     * @return 下降柱背景色
     */
    public Color getDownBarBackground() {
        return downBarBackground;
    }

    /**
     * 设置下降柱的背景色
     *
     * @param downBarBackground 下降柱的背景色
     */
    public void setDownBarBackground(Color downBarBackground) {
        this.downBarBackground = downBarBackground;
    }

    /**
     * 获取最大值
     *
     * @param data      绘图数据
     * @param dimension 轴
     * @return 最大值
     */
    @Override
    public double getMaxValueFromData(ChartData data, ChartAxisPosition dimension) {
        // The scan starts from 0, so the result is never below 0. On the left axis it keeps the
        // largest of open, high, low and close over all categories. For any other position it
        // keeps the largest volume. Null entries are skipped by getMaxValue.
        double res = 0;
        StockChartData stockData = ChartXMLUtils.chartData4Stock(data);
        for (int i = 0; i < stockData.getCategoryLabelCount(); i++) {
            if (ComparatorUtils.equals(ChartAxisPosition.AXIS_LEFT, dimension)) {
                res = getMaxValue(res, stockData.getOpenValue(i));
                res = getMaxValue(res, stockData.getHighValue(i));
                res = getMaxValue(res, stockData.getLowValue(i));
                res = getMaxValue(res, stockData.getCloseValue(i));
            } else {
                res = getMaxValue(res, stockData.getVolumn(i));
            }

        }
        // Only the right axis is scaled; with volumes peaking at 82 the maximum becomes 82 * 4 =
        // 328.
        if (ComparatorUtils.equals(ChartAxisPosition.AXIS_RIGHT, dimension)) {
            //次坐标高度相对较小
            res = res * JUST_BEAUTIFUL;
        }
        // A maximum equal to the linear minimum would give the axis zero span, so 10 is added.
        // With no categories both are 0, and the range becomes 0 to 10. On the right axis the
        // already scaled value is compared.
        if (res == this.getMinValueFromData(data, false, dimension)) {

            res = res + 10;
        }
        return res;
    }

    private double getMaxValue(double max, Number value) {
        // A null data entry leaves the running maximum unchanged instead of counting as 0.
        return value == null ? max : Math.max(value.doubleValue(), max);
    }

    /**
     * 获取最小值
     *
     * @param data      数据
     * @param isLog     是否是对数轴
     * @param dimension 轴
     * @return 最小值
     */
    @Override
    public double getMinValueFromData(ChartData data, boolean isLog, ChartAxisPosition dimension) {
        // On a linear axis the minimum starts at 0, so all-positive data still yields 0. On a log
        // axis it starts at Double.MAX_VALUE so only a value actually found can lower it.
        double res = 0;
        StockChartData stockData = ChartXMLUtils.chartData4Stock(data);
        if (isLog) {
            res = Double.MAX_VALUE;
        }
        for (int i = 0; i < stockData.getCategoryLabelCount(); i++) {
            if (ComparatorUtils.equals(ChartAxisPosition.AXIS_LEFT, dimension)) {
                res = getMinValue(isLog, res, stockData.getOpenValue(i));
                res = getMinValue(isLog, res, stockData.getHighValue(i));
                res = getMinValue(isLog, res, stockData.getLowValue(i));
                res = getMinValue(isLog, res, stockData.getCloseValue(i));
            } else {
                res = getMinValue(isLog, res, stockData.getVolumn(i));
            }
        }
        // Reached on a log axis when no value passed the test in getMinValue, for example when
        // every value is at least 1 or there are no categories; the minimum then falls back to 1.
        if (res == Double.MAX_VALUE) {
            return 1;
        }
        return res;
    }


    private double getMinValue(boolean isLog, double min, Number value) {
        if (value == null) {
            return min;
        }
        // On a log axis a value lowers the minimum only if it lies strictly between 0 and 1, so
        // zero and negative values are never picked. Data of 0.5, 2 and 8 gives 0.5, while 2 and 8
        // alone leave Double.MAX_VALUE.
        if (isLog) {
            double num = value.doubleValue();
            if (num < min && num > 0 && num < 1) {
                min = num;
            }
        } else {
            // On a linear axis any value below the running minimum replaces it, negatives
            // included, so data of -5 and 20 gives -5.
            min = value.doubleValue() < min ? value.doubleValue() : min;
        }
        return min;
    }

    /**
     * 创建stockplot的数据点
     *
     * @return 数据点对象
     */
    @Override
    protected DataPoint createDataPoint() {
        // Points of this plot carry five values, volume, open, high, low and close, as filled in
        // addSeries2PlotGlyph.
        return new DataPoint4Stock();
    }

    /**
     * 根据图表属性和绘图数据创建股票图图例。
     *
     * @param plotGlyph 绘图对象
     * @return 股票图图例
     */
    @Override
    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        // Without a glyph there is no series to read trend lines from, so no legend is made.
        if (plotGlyph == null) {
            return null;
        }
        List<LegendItem> legends = new ArrayList<LegendItem>();

        // Only trend lines configured for the first series are listed, which is the single series
        // that addSeries2PlotGlyph builds at index 0.
        DataSeries series = plotGlyph.getSeries(0);
        AttrTrendLine trendLineList = (AttrTrendLine) getConditionCollection().getDataSeriesCondition(AttrTrendLine.class, series, null);
        int count = 0;
        if (trendLineList != null) {
            for (int i = 0; i < trendLineList.size(); i++) {
                ConditionTrendLine tl = trendLineList.get(i);
                LegendItem item = new LegendItem(tl.getLine().getTrendLineName());
                LineStyleInfo lineInfo = tl.getLine().getLineStyleInfo();
                // Each entry shows a line icon in the trend line's series color with an empty
                // marker, labelled with the trend line's name.
                item.setLineMarkerIcon(new LineMarkerIcon(ColorBackground.getInstance(lineInfo.getAttrLineColor().getSeriesColor()), 1, new NullMarker()));
                legends.add(item);
                count++;
            }
        }
        // A Legend object is created on demand only when at least one trend line exists. With
        // none, null is returned and no legend glyph is produced. count always equals
        // legends.size() here.
        if (count != 0) {
            if (this.getLegend() == null) {
                this.setLegend(new Legend());
            }
            return getLegend().createLegendGlyph(legends.toArray(new LegendItem[count]));
        }
        return null;
    }

    /**
     * 创建股票图的绘图对象
     *
     * @param data 数据
     * @return 绘图对象
     */
    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        // The steps run in a fixed order: error text from the raw stock data, then the axis
        // glyphs, then install4PlotGlyph. Because plotGlyph is typed as StockPlotGlyph, that call
        // resolves to the overload below, which also copies the stock styles.
        StockPlotGlyph plotGlyph = new StockPlotGlyph();
        StockChartData stockData = ChartXMLUtils.chartData4Stock(data);
        createErrTextGlyph(plotGlyph, stockData);

        installAxisGlyph(plotGlyph, stockData);
        install4PlotGlyph(plotGlyph, stockData);
        // Set after every install step has run, so it is the last setting applied to the x axis
        // glyph.
        plotGlyph.getxAxisGlyph().setDrawBetweenTick(true);
        return plotGlyph;
    }

    @Override
    public ChartData createNullChartData() {
        // A chart with no category labels, so the range methods above scan nothing for it.
        return new StockChartData(new String[0], new String[]{""}, new String[0], new String[]{""}, new String[]{""}, new String[]{""});
    }

    /**
     * 安装股票图的参数。
     *
     * @param plotGlyph 股票绘图对象
     * @param data      数据
     */
    public void install4PlotGlyph(StockPlotGlyph plotGlyph, ChartData data) {
        // The superclass installation runs first, then the eight stock style values are copied
        // onto the glyph. Later setter calls on this plot replace fields, so they do not reach a
        // glyph that is already built.
        super.install4PlotGlyph(plotGlyph, data);
        plotGlyph.setDownBarBackground(downBarBackground);
        plotGlyph.setDownBarBorderLineBackground(downBarBorderLineBackground);
        plotGlyph.setDownBarBorderLineStyle(downBarBorderLineStyle);
        plotGlyph.setUpBarBackground(upBarBackground);
        plotGlyph.setUpBarBorderLineBackground(upBarBorderLineBackground);
        plotGlyph.setHighLowLineStyle(highLowLineStyle);
        plotGlyph.setHighLowLineColor(highLowLineColor);
        plotGlyph.setUpBarBorderLineStyle(upBarBorderLineStyle);
    }

    /**
     * 安装数据序列
     *
     * @param plotGlyph 绘图对象
     * @param data      数据
     */
    @Override
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // One series at index 0 holds every category, named with the localized close label.
        StockChartData stockData = ChartXMLUtils.chartData4Stock(data);
        DataSeries series = createDataSeries(0);
        series.setSeriesName(Inter.getLocText("Fine-Engine_Chart_Stock_Close"));
        plotGlyph.addSeries(series);
        for (int j = 0; j < stockData.getCategoryLabelCount(); j++) {
            DataPoint4Stock dataPoint = new DataPoint4Stock();
            dataPoint.setCategoryIndex(j);
            dataPoint.setSeriesIndex(0);
            // Missing values become NaN rather than 0, so a missing price stays distinguishable
            // from a real zero.
            double closeValue = stockData.getCloseValue(j) == null ? Double.NaN : stockData.getCloseValue(j).doubleValue();
            double lowValue = stockData.getLowValue(j) == null ? Double.NaN : stockData.getLowValue(j).doubleValue();
            double highValue = stockData.getHighValue(j) == null ? Double.NaN : stockData.getHighValue(j).doubleValue();
            double volumn = stockData.getVolumn(j) == null ? Double.NaN : stockData.getVolumn(j).doubleValue();
            double openValue = stockData.getOpenValue(j) == null ? Double.NaN : stockData.getOpenValue(j).doubleValue();
            // Values are passed in volume, open, high, low, close order, which differs from the
            // order in which they are read above.
            dataPoint.initValues(volumn, openValue, highValue, lowValue, closeValue);
            dataPoint.initLabels(stockData.getStockLabel());
            if (j < stockData.getCategoryLabelCount()) {
                dataPoint.setCategoryName(Utils.objectToString(stockData.getCategoryPresentLabel(j)));
                dataPoint.setCategoryOriginalName(Utils.objectToString(stockData.getCategoryOriginalLabel(j)));
            }
            // Every point gets the same localized series name, not the series name set on the
            // series above.
            dataPoint.setSeriesName(Inter.getLocText("Fine-Engine_Chart_Series_Name"));
            dataPoint.setSeriesOriginalName(Inter.getLocText("Fine-Engine_Chart_Series_Name"));
            series.addDataPoint((DataPoint) dataPoint);
            // The data label is created after the point has been added to the series, using this
            // plot's condition collection.
            this.createDataLabel4DataPointWithCondition(dataPoint, this.getConditionCollection());
        }

    }

    /**
     * 安装坐标图形
     *
     * @param plotGlyph 股票绘图对象
     * @param data      数据
     */
    public void installAxisGlyph(StockPlotGlyph plotGlyph, ChartData data) {

        // The x axis glyph keeps the range its own createAxisGlyph gives it; only the value axes
        // get explicit ranges from the stock data here.
        AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(data);
        plotGlyph.setxAxisGlyph(xAxisGlyph);
        xAxisGlyph.setAxisType("xAxis");

        AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(data);
        // The minimum uses the axis glyph's own log flag, so a log price axis gets the
        // strictly-between-0-and-1 rule from getMinValue while the maximum is always computed the
        // same way.
        yAxisGlyph.initMinMaxValue(getMinValueFromData(data, yAxisGlyph.isLog(), ChartAxisPosition.AXIS_LEFT), getMaxValueFromData(data, ChartAxisPosition.AXIS_LEFT));
        yAxisGlyph.setAxisType("yAxis");
        plotGlyph.setyAxisGlyph(yAxisGlyph);
        // The second axis glyph is built only when the data has volume values. Otherwise the plot
        // glyph gets no second axis glyph, even though this plot still holds a second axis.
        if (ChartXMLUtils.chartData4Stock(data).getVolumnCount() > 0) {
            AxisGlyph secondYAxisGlyph = getSecondAxis().createAxisGlyph(data);
            secondYAxisGlyph.initMinMaxValue(getMinValueFromData(data, secondYAxisGlyph.isLog(), ChartAxisPosition.AXIS_RIGHT), getMaxValueFromData(data, ChartAxisPosition.AXIS_RIGHT));
            secondYAxisGlyph.setAxisType("secondAxis");
            plotGlyph.setSecondAxisGlyph(secondYAxisGlyph);
        }
        // Runs after every value axis glyph has been set on the plot glyph, with the x axis glyph
        // passed in.
        plotGlyph.axisExtendsMaxMinValueWithTrendLine(xAxisGlyph);
    }

    /**
     * 是否支持数据条件属性
     *
     * @return 是则返回true
     */
    @Override
    public boolean isSupportDataSeriesCondition() {
        return false;
    }

    /**
     * 是否支持在交互面板显示Tooltip
     *
     * @return 是则返回true
     */
    @Override
    public boolean isSupportTooltipInInteractivePane() {
        return true;
    }

    /**
     * 是否支持数据表
     *
     * @return 是则返回true
     */
    @Override
    public boolean isSupportDataSheet() {
        return true;
    }

    /**
     * 是否支持数据标签属性
     *
     * @return 是则返回true
     */
    @Override
    public boolean isSupportDataLabelAttr() {
        return false;
    }

    /**
     * 是否支持分类轴缩放
     *
     * @return 是返回true
     */
    @Override
    public boolean isSupportZoomCategoryAxis() {
        return true;
    }

    /**
     * Returns without touching the glyph when high, low and close each have at least one value.
     * Otherwise each missing kind appends a space and its localized name. Missing high and close,
     * for example, give a string with a leading space followed by the two names. That string
     * becomes the glyph's error tooltip, alongside the dataError image.
     */
    private void createErrTextGlyph(StockPlotGlyph rtn, StockChartData data) {
        if (isNotNullData(data)) {
            return;
        }
        String errText = "";
        if (data.getHighCount() <= 0) {
            errText = errText + " " + Inter.getLocText("Fine-Engine_Chart_Stock_High");
        }
        if (data.getLowCount() <= 0) {
            errText = errText + " " + Inter.getLocText("Fine-Engine_Chart_Stock_Low");
        }
        if (data.getCloseCount() <= 0) {
            errText = errText + " " + Inter.getLocText("Fine-Engine_Chart_Stock_Close");
        }
        rtn.setErrorToopTip(errText);
        rtn.setErrorImage(BaseUtils.readImage("com/fr/chart/base/dataError.gif"));
    }

    /**
     * 数据不为空,则true
     *
     * @param data 数据
     * @return 是则为true
     */
    private boolean isNotNullData(StockChartData data) {
        // Open and volume counts are not checked, so data without any volume still counts as
        // complete.
        return data.getHighCount() > 0 && data.getLowCount() > 0 && data.getCloseCount() > 0;
    }

    /**
     * 判断绘图类型是否匹配
     * @param plot 待判断的图表属性
     * @return 是则返回true
     */
    @Override
    public boolean matchPlotType(Plot plot) {
        // Any StockPlot instance matches, subclasses included.
        return plot instanceof StockPlot;
    }

    @Override
    public ChartData defaultChartData() {
        // The sample categories follow the x axis: date labels when the category axis is a date
        // axis, string labels otherwise. The cast throws ClassCastException if the x axis is not a
        // CategoryAxis.
        return ((CategoryAxis) this.getxAxis()).isDate() ?
                new StockChartData(ChartUtils.STOCK_CATEGORY_DATE, OPEN_VALUE, HIGH_VALUE, LOW_VALUE, CLOSE_VALUE, VOLUME_VALUE) :
                new StockChartData(ChartUtils.STOCK_CATEGORY_STRING, OPEN_VALUE, HIGH_VALUE, LOW_VALUE, CLOSE_VALUE, VOLUME_VALUE);
    }

    @Override
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[]{0};
    }

    /**
     * 从输入流中读取
     *
     * @param reader 读取流
     */
    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads first, then the current child node is dispatched by tag name; tags
        // not named here are left to the superclass.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // StockAttr carries the style attributes that writeXML produces.
            if (tagName.equals("StockAttr")) {
                readStockAttr(reader);
            } else if ("CategoryAxis".equals(tagName)) {
                // Each axis is wrapped: CategoryAxis, PriceAxis and VolumeAxis each enclose an
                // inner axis tag. Only that inner tag replaces the x, price or second axis, so a
                // wrapper with a different inner tag changes nothing.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("CategoryAxis")) {
                            StockPlot.this.setxAxis((CategoryAxis) reader.readXMLObject(new CategoryAxis()));
                        }
                    }
                });
            } else if ("PriceAxis".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("ValueAxis")) {
                            StockPlot.this.setyAxis((ValueAxis) reader.readXMLObject(new ValueAxis()));
                        }
                    }
                });
            } else if ("VolumeAxis".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("ValueAxis")) {
                            StockPlot.this.setSecondAxis((ValueAxis) reader.readXMLObject(new ValueAxis()));
                        }
                    }
                });
            } else if ("BG".equals(tagName)) {
                // The vertical interval background color is an ARGB integer string with alpha
                // kept. A BG tag without a color attribute leaves the current color, and a
                // non-numeric value makes Integer.parseInt throw NumberFormatException.
                String colorValue = reader.getAttrAsString("color", null);
                if (colorValue != null) {
                    this.setVerticalIntervalBackgroundColor(new Color(Integer.parseInt(colorValue), true));
                }

            }
        }
    }

    private void readStockAttr(XMLableReader reader) {
        String highLowLineStyleValue = null;
        // Each color and the high-low width are optional: a missing attribute keeps the current
        // value, which on a new plot is the constructor default. Colors are parsed as signed ARGB
        // integers with alpha kept, so values written from Color.getRGB read back unchanged;
        // opaque gray, for example, is stored as -8355712.
        if ((highLowLineStyleValue = reader.getAttrAsString("highLowLineStyle", null)) != null) {
            this.highLowLineStyle = Integer.parseInt(highLowLineStyleValue);
        }
        String highLowLineColorValue = null;
        if ((highLowLineColorValue = reader.getAttrAsString("highLowLineColor", null)) != null) {
            this.highLowLineColor = new Color(Integer.parseInt(highLowLineColorValue), true);
        }
        String bgUpBarValue = null;
        if ((bgUpBarValue = reader.getAttrAsString("upColor", null)) != null) {
            this.upBarBackground = new Color(Integer.parseInt(bgUpBarValue), true);
        }
        String bgUpBarBorderValue = null;
        if ((bgUpBarBorderValue = reader.getAttrAsString("upLineColor", null)) != null) {
            this.upBarBorderLineBackground = new Color(Integer.parseInt(bgUpBarBorderValue), true);
        }
        String bgDownBarValue = null;
        if ((bgDownBarValue = reader.getAttrAsString("downColor", null)) != null) {
            this.downBarBackground = new Color(Integer.parseInt(bgDownBarValue), true);
        }
        String bgDownBarBorderValue = null;
        if ((bgDownBarBorderValue = reader.getAttrAsString("downLineColor", null)) != null) {
            this.downBarBorderLineBackground = new Color(Integer.parseInt(bgDownBarBorderValue), true);
        }
        // Unlike the fields above, both bar border widths are always set, falling back to 1 when
        // the attribute is absent rather than keeping the current value.
        this.setUpBarBorderLineStyle(reader.getAttrAsInt("upBarBorderLineStyle", 1));
        this.setDownBarBorderLineStyle(reader.getAttrAsInt("downBarBorderLineStyle", 1));

    }

    /**
     * 写入输出流
     *
     * @param writer 输出流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The StockPlot tag wraps the superclass output and a StockAttr child. The two end() calls
        // close StockAttr and then StockPlot, in that order.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("StockAttr");
        writer.attr("highLowLineStyle", this.highLowLineStyle)
                .attr("upBarBorderLineStyle", this.upBarBorderLineStyle)
                .attr("downBarBorderLineStyle", this.downBarBorderLineStyle);
        // Null colors are left out. When read back, the field keeps its current value instead of
        // becoming null.
        if (this.highLowLineColor != null) {
            writer.attr("highLowLineColor", this.highLowLineColor.getRGB());
        }
        if (this.upBarBackground != null) {
            writer.attr("upColor", this.upBarBackground.getRGB());
        }
        if (this.upBarBorderLineBackground != null) {
            writer.attr("upLineColor", this.upBarBorderLineBackground.getRGB());
        }
        if (this.downBarBackground != null) {
            writer.attr("downColor", this.downBarBackground.getRGB());
        }
        if (this.downBarBorderLineBackground != null) {
            writer.attr("downLineColor", this.downBarBorderLineBackground.getRGB());
        }
        writer.end();
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        // Equality requires the superclass check plus all eight stock style fields to match;
        // colors are compared with ComparatorUtils.equals and widths with ==.
        return o instanceof StockPlot && super.equals(o)
                && ComparatorUtils.equals(((StockPlot) o).getDownBarBorderLineBackground(), this.downBarBorderLineBackground)
                && ComparatorUtils.equals(((StockPlot) o).getDownBarBackground(), this.downBarBackground)
                && ((StockPlot) o).getDownBarBorderLineStyle() == this.downBarBorderLineStyle
                && ((StockPlot) o).getUpBarBorderLineStyle() == this.upBarBorderLineStyle
                && ComparatorUtils.equals(((StockPlot) o).getUpBarBorderLineBackground(), this.upBarBorderLineBackground)
                && ComparatorUtils.equals(((StockPlot) o).getUpBarBackground(), this.upBarBackground)
                && ((StockPlot) o).getHighLowLineStyle() == this.highLowLineStyle
                && ComparatorUtils.equals(((StockPlot) o).getHighLowLineColor(), this.highLowLineColor);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The stock fields added here are ints and java.awt.Color, which is immutable, so no extra
        // copying is done for them beyond super.clone.
        return (StockPlot) super.clone();
    }

    @Override
    public String getPlotSmallIconPath() {
        return "com/fr/design/images/toolbar/stock/0";
    }

    @Override
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.STOCK;
    }

    @Override
    public int getDetailType() {
        return 0;
    }

    @Override
    public boolean isSupportValuePercent() {
        return false;
    }

    @Override
    public boolean isSupportLegend() {
        return false;
    }

    @Override
    public String getPlotID() {
        return "FineReportStockChart";
    }

    @Override
    public HashMap<String, BaseFormula> getHyperLinkEditorMap() {
        // A new empty map is returned on each call, so a caller that adds entries does not change
        // what later calls return.
        return new HashMap<String, BaseFormula>();
    }
}
