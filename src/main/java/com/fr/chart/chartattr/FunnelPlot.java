/*
 * Defines the funnel chart plot: it builds a FunnelPlotGlyph from chart data, uses funnel data
 * points, and reports no axis, legend, plot background, category filter or delimiter support.
 * Legend attributes are reset on construction and again after condition attributes are cleared.
 * Before labels are made, each point's percent value is set to its value divided by the same
 * category's value in the previous series, so labels can show step-to-step ratios.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Funnel;
import com.fr.chart.chartglyph.FunnelPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;

/**
 * Funnel Plot
 */
public class FunnelPlot extends Plot {

    /**
     * 漏斗图
     */
    private static final int FUNNEL_CHART = 0;

    public FunnelPlot() {
        super();
        // The same reset runs again in clearConditionAttrAndRenewLegend, after the superclass has
        // renewed the legend.
        resetNullLegendAttr();
    }

    /**
     * 创建漏斗图的绘图对象
     *
     * @param chartdata 绘图数据
     * @return 图形
     */
    public PlotGlyph createPlotGlyph(ChartData chartdata) {
        PlotGlyph plotglyph = new FunnelPlotGlyph();
        install4PlotGlyph(plotglyph, chartdata);
        return plotglyph;
    }

    /**
     * 根据指定的位置向plotGlyph里添加一个序列
     *
     * @param index     添加到的位置
     * @param seriesNum 添加的序列标号
     * @param plotGlyph 绘图对象
     * @param chartData 图标数据，用来为序列添数据
     */
    protected void addSeriesByIndex(int index, int seriesNum, PlotGlyph plotGlyph, ChartData chartData) {
        // Funnel plots use the superclass's WithoutNull variant of series insertion instead of the
        // default one.
        super.addSeriesByIndexWithoutNull(index, seriesNum, plotGlyph, chartData);
    }

    /**
     * 创建一个漏斗图的绘图点
     *
     * @return 点
     */
    protected DataPoint createDataPoint() {
        return new DataPoint4Funnel();
    }

    /**
     * 条件属性图例的处理
     *
     * @param plot 分类图
     */
    public void clearConditionAttrAndRenewLegend(Plot plot) {
        super.clearConditionAttrAndRenewLegend(plot);
        resetNullLegendAttr();
    }

    /**
     * 判断是否两个Plot匹配
     * 此处在super基础上额外判断了是否为漏斗图
     */
    public boolean match4GUI(Plot plot) {
        if (plot == null) {
            return false;
        }
        // A null plot never matches; any other plot must be a FunnelPlot and also pass the
        // superclass comparison.
        return (plot instanceof FunnelPlot) && super.match4GUI(plot);
    }

    @Override
    public boolean matchPlotType(Plot plot) {
        return plot instanceof FunnelPlot;
    }

    /**
     * 是否支持坐标过滤
     *
     * @return 支持则返回true
     */
    public boolean isSupportCategoryFilter() {
        return false;
    }

    /**
     * 是否支持领头虚线
     *
     * @return 是否支持领头虚线
     */
    public boolean isSupportLeadLine() {
        return true;
    }

    /**
     * 返回本绘图对象中是否有坐标轴
     *
     * @return 返回是否有轴
     */
    public boolean isHaveAxis() {
        return false;
    }

    /**
     * 漏斗图的默认图表数据
     */
    private static final String[] FUNNELCATE = new String[]{"Funnel"};
    /**
     * Default data is one category with seven series, each holding a single value, falling from
     * 100 to 20.
     */
    private static final String[] FUNNELSERIES = new String[]{"FS1", "FS2", "FS3", "FS4", "FS5", "FS6", "FS7"};
    private static final String[][] FUNNELVALUE = new String[][]{{"100"}, {"80"}, {"70"}, {"60"}, {"40"}, {"30"}, {"20"}};
    private static final NormalChartData FUNNELDATA = new NormalChartData(FUNNELCATE, FUNNELSERIES, FUNNELVALUE);

    /**
     * 默认图表数据
     *
     * @return 默认图表数据
     */
    public ChartData defaultChartData() {
        return FUNNELDATA;
    }

    /**
     * 得到定义中不适用的界面数组
     *
     * @return 不适用数组
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
        // Only pane index 2 is reported as unsupported.
        return new int[]{2};
    }

    /**
     * 是否相同
     *
     * @param obj obj对象
     * @return 返回是否相同
     */
    public boolean equals(Object obj) {
        return (obj instanceof FunnelPlot) && super.equals(obj);
    }

    /**
     * 复制一份对象
     *
     * @return 对象
     * @throws CloneNotSupportedException 抛出异常
     */
    public Object clone() throws CloneNotSupportedException {
        return (FunnelPlot) super.clone();
    }

    /**
     * 返回该绘图对象的小图标
     *
     * @return 路径
     */
    public String getPlotSmallIconPath() {
        return "com/fr/design/images/toolbar/funnel/0";
    }

    /**
     * 漏斗图的详细类型
     *
     * @return 图表细节类型
     */
    public int getDetailType() {
        return FUNNEL_CHART;
    }

    /**
     * 返回绘图类型
     *
     * @return 绘图类型
     */
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.FUNNEL;
    }

    /**
     * 漏斗图没有Legend
     *
     * @return null
     */
    public Legend getLegend() {
        return null;
    }

    /**
     * 是否支持分隔符
     *
     * @return 返回false
     */
    public boolean isSupportDelimiter() {
        return false;
    }
    
    //漏斗图有点特殊需求 为了百分比显示，重写本方法
    protected void createDataPointLabel(PlotGlyph plotGlyph) {
        //percentValue[i]=value[i]/value[i-1]
        if (plotGlyph.getSeriesSize() > 0) {
            // The point count of series 0 bounds the loop for every series, so each series needs
            // at least that many points.
            for (int j = 0; j < plotGlyph.getSeries(0).getDataPointCount(); j++) {
                for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
                    // Series 0 is compared with itself, which gives a ratio of 1 when its value is
                    // non-zero. For example, values 100, 80 and 40 in series 0, 1 and 2 give 1,
                    // 0.8 and 0.5.
                    int index = (i - 1) < 0 ? 0 : i - 1;
                    double preValue = plotGlyph.getSeries(index).getDataPoint(j).getValue();
                    double currentValue = plotGlyph.getSeries(i).getDataPoint(j).getValue();
                    // A zero previous value leaves the point's percent value unchanged, which
                    // avoids dividing by zero.
                    if (preValue != 0) {
                        plotGlyph.getSeries(i).getDataPoint(j).setPercentValue(currentValue / preValue);
                    }
                }
            }
        }
        // Labels are created only after every percent value has been set, so each label can use
        // its ratio.
        createDataLabel4EverySeries(plotGlyph);
    }

    //漏斗图始终绘制数据标签
    public boolean isShowAllDataPointLabel() {
        return true;
    }

    public boolean isSupportPlotBackground() {
        return false;
    }

    public boolean isSupportLegend() {
        return false;
    }

    /**
     * Plot的ID，即Plot的Plugin的ID
     * @return Plot的ID
     */
    @Override
    public String getPlotID() {
        return "FineReportFunnelChart";
    }
}
