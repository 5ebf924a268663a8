/*
 * Holds the shared settings of donut plots: three ratios for inner radius relative to the base
 * radius, series gap and category gap, defaulting to 0.5, 0.05 and 0.2. install4PlotGlyph lets the
 * parent Plot set up the glyph first and then copies the three ratios onto it. readXML and
 * writeXML keep the ratios as attributes of a DonutAttr tag, and equals requires them to be
 * exactly equal. The default chart data is one fixed three-series sample held in a static field.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DonutPlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 环状图的特性
 *
 */
public abstract class DonutPlot extends Plot {
    private static final long serialVersionUID = 3112525412275559985L;

    private static final double DEFAULT_INNERRADIUS_PERCENT = 0.5;//纬度轴上，环状图内点半径占基本半径的比率 
    private static final double DEFAULT_SERIES_GAP = 0.05;//纬度轴上，环状图间隔百分比 
    private static final double DEFAULT_CATEGORY_GAP = 0.2;//类别轴上，环状图间隔百分比 

    private double innerRadiusPercent = DEFAULT_INNERRADIUS_PERCENT;//纬度轴上，环状图内点半径占基本半径的比率 
    private double seriesGap = DEFAULT_SERIES_GAP;//纬度轴上，环状图间隔百分比 
    private double categoryGap = DEFAULT_CATEGORY_GAP;//类别轴上，环状图间隔百分比 

    /**
     * Built once, when the class loads: the localized series label with 1, 2 and 3 appended.
     */
    private static final Object[] DONUT_SERIES_NAME = new Object[]{
            Inter.getLocText("Fine-Engine_Chart_Data_Series") + "1",
            Inter.getLocText("Fine-Engine_Chart_Data_Series") + "2",
            Inter.getLocText("Fine-Engine_Chart_Data_Series") + "3"
    };
    /**
     * One row of string values for each series in DONUT_SERIES_NAME order; DONUT_DATA is built
     * from these arrays.
     */
    public static final Object[][] DONUT_VALUES = new Object[][]{{"40", "50", "30"}, {"35", "25", "15"}, {"25", "45", "55"}};
    private static final ChartData DONUT_DATA = new NormalChartData(
            ChartUtils.CATEGORY_STRING, DONUT_SERIES_NAME, DONUT_VALUES
    );


    /**
     * 设置环状图内点半径占基本半径的比率 
     *
     * @param inner_radius_percent 内点半径
     */
    public void setInnerRadiusPercent(double inner_radius_percent) {
        this.innerRadiusPercent = inner_radius_percent;
    }

    /**
     * 获得环状图内点半径占基本半径的比率 
     *
     * @return 内点半径
     */
    public double getInnerRadiusPercent() {
        return innerRadiusPercent;
    }

    public ChartData defaultChartData() {
        // Every call returns the same static instance, not a new one.
        return DONUT_DATA;
    }

    public boolean matchPlotType(Plot the_plot) {
        // Matches any DonutPlot subclass, Donut3DPlot included.
        return (the_plot instanceof DonutPlot);
    }

    /**
     * 设置环状图类别间隙百分比
     *
     * @param gap 类别间隙百分比
     */
    public void setCategoryGap(double gap) {
        this.categoryGap = gap;
    }

    /**
     * 获得环状图类别间隙百分比
     *
     * @return 间隙百分比
     */
    public double getCategoryGap() {
        return categoryGap;
    }

    /**
     * 设置环状图柱子间隙百分比
     *
     * @param gap 柱子间隙百分比
     */
    public void setSeriesGap(double gap) {
        this.seriesGap = gap;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public boolean isSupportCate() {
        return true;
    }

    /**
     * 获得环状图柱子间隙百分比
     *
     * @return 柱子间隙百分比
     */
    public double getSeriesGap() {
        return seriesGap;
    }

    public void install4PlotGlyph(DonutPlotGlyph donutPlotGlyph, ChartData chartData) {
        // The parent installs first, and the three ratios are set on the glyph after it.
        super.install4PlotGlyph(donutPlotGlyph, chartData);
        donutPlotGlyph.setInnerRadiusPercent(innerRadiusPercent);
        donutPlotGlyph.setSeriesGap(this.seriesGap);
        donutPlotGlyph.setCategoryGap(this.categoryGap);
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("DonutAttr".equals(name)) {
                // The attribute name innterRadiusPercent must stay the same as in writeXML. A
                // missing attribute falls back to the same default as its field.
                setInnerRadiusPercent(reader.getAttrAsDouble("innterRadiusPercent", 0.5));
                setSeriesGap(reader.getAttrAsDouble("seriesGap", 0.05));
                setCategoryGap(reader.getAttrAsDouble("categoryGap", 0.2));
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("DonutAttr").
                attr("innterRadiusPercent", innerRadiusPercent).
                attr("seriesGap", seriesGap).
                attr("categoryGap", categoryGap).
                end();
    }

    public boolean equals(Object o) {
        // The ratios are compared with ==, so they must be exactly equal doubles; for example, 0.1
        // + 0.2 does not equal 0.3.
        return o instanceof DonutPlot && super.equals(o) && ((DonutPlot) o).getInnerRadiusPercent() == this
                .getInnerRadiusPercent() && ((DonutPlot) o).getSeriesGap() == this.getSeriesGap() && ((DonutPlot) o)
                .getCategoryGap() == this.getCategoryGap();
    }

    @Override
    public String getPlotSmallIconPath() {
        // The path ends with the subclass's detail type, for example donut/1 for Donut3DPlot.
        return "com/fr/design/images/toolbar/donut/" + this.getDetailType();
    }

    @Override
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.DONUT;
    }

    @Override
    public String getPlotID() {
        // The same identifier is returned for every donut plot, whatever its subclass.
        return "FineReportDonutChart";
    }
}
