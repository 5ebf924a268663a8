/*
 * Models a 2D area chart plot that is always stacked and may draw its areas as curves. It supplies
 * the sample data both area plot classes show by default, and it builds an AreaPlotGlyph after
 * sorting the chart data. The curve flag goes to the glyph and is saved as an AreaAttr element
 * inside a CategoryPlot element. When reading, that flag is accepted from either an AreaAttr or an
 * Attr element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Area Plot
 */
public class AreaPlot extends CategoryPlot {


    private static final long serialVersionUID = -6892583553529732086L;

    private static final int STACK_AREA_CHART = 0;
    private static final int PERCENT_AREA_LINE_CHART = 1;


    private static final Object[] AREA_SERIES_NAME = {"Jane", "King"};
    private static final Object[][] AREA_VALUE = {{"14", "20", "15", "18", "16", "22"}, {"6", "9", "12", "8", "13", "18"}};
    /**
     * Public and shared: Area3DPlot returns this same object as its default data.
     */
    public static final ChartData AREACHARTDATA = new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, AreaPlot.AREA_SERIES_NAME, AreaPlot.AREA_VALUE);
    private boolean isCurve = false;//是否曲线

    public AreaPlot() {
        super();
        // Area plots start stacked, and readXML forces stacking back on as well.
        this.setStacked(true);
    }

    @Override
    public boolean isSupportZoomCategoryAxis() {
        return true;
    }

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    public boolean isCurve() {
        return isCurve;
    }

    /**
     * 是否支持使用x、y轴逆序.
     *
     * @return 是否支持
     */
    @Override
    public boolean isSupportAxisReverse() {
        return true;
    }

    @Override
    public String getPlotSmallIconPath() {
        return getBaseIconPath() + getDetailType();
    }

    @Override
    public int getDetailType() {
        // The percentage axis is checked first. With one the result is PERCENT_AREA_LINE_CHART,
        // otherwise STACK_AREA_CHART whether or not the plot is stacked.
        if (this.getyAxis().isPercentage()) {
            return PERCENT_AREA_LINE_CHART;
        }
        if (this.isStacked()) {
            return STACK_AREA_CHART;
        }
        return STACK_AREA_CHART;
    }

    private String getBaseIconPath() {
        return "com/fr/design/images/toolbar/area/";
    }

    @Override
    protected DataSeries createDataSeries(int index) {
        // Each series of this plot is created as an area series for its index.
        return new DataSeries4Area(index);
    }

    /**
     * 生成图表本身的glyph
     *
     * @param cd 数据集合
     * @return PlotGlyph
     */
    @Override
    public PlotGlyph createPlotGlyph(ChartData cd) {
        AreaPlotGlyph plotGlyph = new AreaPlotGlyph();

        // The data is sorted before it is installed, so the glyph is given the sorted data.
        sortChartData(cd);

        this.install4PlotGlyph(plotGlyph, cd);
        installAxisGlyph(plotGlyph, cd);
        // Set after the axis glyphs are installed, so the x axis does not draw items between
        // ticks.
        plotGlyph.getxAxisGlyph().setDrawBetweenTick(false);
        return plotGlyph;
    }

    /**
     * 安装属性
     *
     * @param pg 画图Glyph
     * @param cd 数据集合
     */
    public void install4PlotGlyph(AreaPlotGlyph pg, ChartData cd) {
        super.install4PlotGlyph(pg, cd);
        // The curve flag is the only setting this class adds on top of the shared plot settings.
        pg.setCurve(isCurve);
    }

    /**
     * 是否与Plot匹配
     *
     * @param plot 图
     * @return 是否匹配
     */
    @Override
    public boolean matchPlotType(Plot plot) {
        return plot instanceof Area3DPlot || plot instanceof AreaPlot;
    }

    /**
     * 默认的图表数据模型
     *
     * @return 图表数据
     */
    @Override
    public ChartData defaultChartData() {
        // Casts the x axis to CategoryAxis, then chooses date or string category labels. The
        // series names and values are the same in both cases.
        return ((CategoryAxis) getxAxis()).isDate() ?
                new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, AREA_SERIES_NAME, AREA_VALUE)
                : new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, AREA_SERIES_NAME, AREA_VALUE);
    }

    /**
     * 读取
     *
     * @param reader xml读取流
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both tag names set the curve flag, with false when the attribute is absent, so a
            // file using either tag loads the same way.
            if ("AreaAttr".equals(tagName)) {
                this.setCurve(reader.getAttrAsBoolean("Curve", false));
            } else if ("Attr".equals(tagName)) {
                this.setCurve(reader.getAttrAsBoolean("Curve", false));
            }

            // Runs for every child node after super.readXML, so any stacking value read from the
            // file is overridden and the plot stays stacked.
            this.setStacked(true);
        }
    }

    @Override
    public boolean isSupportSeriesDrag() {
        return true;
    }

    /**
     * 写xml
     *
     * @param writer xml写流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        // Only the AreaAttr tag is written, never Attr.
        writer.startTAG("AreaAttr").attr("Curve", isCurve).end();
        writer.end();
    }

    /**
     * 判断两个图是否相等.
     *
     * @param obj 要判断的对象.
     * @return 如果相等则返回true.
     */
    @Override
    public boolean equals(Object obj) {
        // Equal only when the other object is an AreaPlot, the super class fields match and both
        // curve flags agree.
        return obj instanceof AreaPlot
                && super.equals(obj)
                && ((AreaPlot) obj).isCurve() == this.isCurve;
    }

    @Override
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.AREA;
    }

    @Override
    protected boolean isSupportAxisLabelWrapShow() {
        return true;
    }

    @Override
    public boolean isSupportTooltipSeriesType() {
        return true;
    }

    @Override
    public String getPlotID() {
        return "FineReportAreaChart";
    }
}
