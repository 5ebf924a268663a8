/*
 * Models a 3D area chart plot that carries a projection (its elevation is set to DEFAULT_ELEVATION
 * on construction), a depth and a series interval percent, and passes them to an Area3DPlotGlyph
 * when a glyph is built from chart data. These settings are saved as an Area3DAttr element plus a
 * Projection element inside a CategoryPlot element, and readXML reads the same elements back. The
 * constructor and every readXML call make sure the default condition holds a marker attribute. The
 * remaining overrides are fixed answers about which features this plot supports.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartglyph.Area3DPlotGlyph;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Plot3D;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 3D Area Plot
 */
public class Area3DPlot extends CategoryPlot implements Plot3D {
    private static final int DEFAULT_ELEVATION = 60;//常用视角

    private static final int STACK_3D_AREA_CHART = 2;

    private static final int PERCENT_3D_AREA_LINE_CHART = 3;
    private static final long serialVersionUID = -2168856417697999430L;
    /**
     * Replaced wholesale by setProjection or readXML, deep-copied by clone, and handed by
     * reference to each glyph built.
     */
    private Projection projection = new Projection();
    private double seriesIntervalPercent = 1.0D;
    /**
     * -1 means unset: writeXML then omits the attribute and readXML falls back to -1, so an unset
     * depth survives a save and reload.
     */
    private int deep = -1; //深度，-1表示未设置

    public Area3DPlot() {
        super();
        projection.setElevation(DEFAULT_ELEVATION);
        checkComMarker();
    }

    /**
     * Adds the "NullMarker" marker only when the default condition has no AttrMarkerType, so
     * calling it repeatedly never adds a second one.
     */
    private void checkComMarker() {
        ConditionAttr defaultAttr = getConditionCollection().getDefaultAttr();
        if (defaultAttr.getExisted(AttrMarkerType.class) == null) {
            defaultAttr.addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        }
    }

    /**
     * 生成图表本身的glyph
     *
     * @param cd 数据集合
     * @return PlotGlyph
     */
    @Override
    public PlotGlyph createPlotGlyph(ChartData cd) {
        Area3DPlotGlyph plotGlyph = new Area3DPlotGlyph();
        // The shared plot settings are installed first, then this class's 3D settings, then the
        // axes.
        install4PlotGlyph(plotGlyph, cd);
        installAxisGlyph(plotGlyph, cd);
        return plotGlyph;
    }

    /**
     * 安装属性
     *
     * @param pg 画图Glyph
     * @param cd 数据集合
     */
    public void install4PlotGlyph(Area3DPlotGlyph pg, ChartData cd) {
        super.install4PlotGlyph(pg, cd);
        // The glyph receives this plot's own Projection object, not a copy, so later changes to it
        // are seen by the glyph.
        pg.setProjection(projection);
        
        pg.setDeep(this.deep);
        pg.setSeriesIntervalPercent(this.seriesIntervalPercent);
    }

    @Override
    protected void dealCondition(LineMarkerIcon markerType, DataSeries ds, Color[] autoColor) {
        // 用颜色条件的颜色处理
        super.dealColorCondition(markerType, ds, autoColor);
    }


    //支持视角
    @Override
    public boolean isSupport3D() {
        return true;
    }

    @Override
    public boolean isSupportBorder() {
        return false;
    }

    //是否为3D图
    @Override
    public boolean is3D() {
        return true;
    }


    @Override
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public String getPlotSmallIconPath() {
        return getBaseIconPath() + getDetailType();
    }

    /**
     * 是否支持使用x、y轴逆序.
     *
     * @return 是否支持
     */
    @Override
    public boolean isSupportAxisReverse() {
        return false;
    }

    @Override
    public int getDetailType() {
        // Stacking is checked before the percentage axis, so a stacked plot with a percentage y
        // axis gives STACK_3D_AREA_CHART. Only an unstacked plot with a percentage axis gives
        // PERCENT_3D_AREA_LINE_CHART, and an icon path ending in that value.
        if (this.isStacked()) {
            return STACK_3D_AREA_CHART;
        }
        if (getyAxis().isPercentage()) {
            return PERCENT_3D_AREA_LINE_CHART;
        }
        return STACK_3D_AREA_CHART;
    }

    /**
     * Area3DPlotGlyph stacks the series whether the plot is stacked or not.
     */
    @Override
    protected boolean stacksValues() {
        // Returns true whatever isStacked reports.
        return true;
    }

    private String getBaseIconPath() {
        return "com/fr/design/images/toolbar/area/";
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    @Override
    public int getDeep() {
        return this.deep;
    }

    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    public double getSeriesIntervalPercent() {
        return this.seriesIntervalPercent;
    }

    /**
     * 是否与Plot匹配
     *
     * @param plot 图
     * @return 是否匹配
     */
    @Override
    public boolean matchPlotType(Plot plot) {
        // Flat and 3D area plots count as the same plot type, and AreaPlot uses the same test.
        return plot instanceof Area3DPlot || plot instanceof AreaPlot;
    }

    /**
     * 默认的图表数据模型
     *
     * @return 图表数据
     */
    @Override
    public ChartData defaultChartData() {
        // Returns the shared static data object. AreaPlot's own version instead builds a new
        // object each call and switches to date categories when the x axis is a date axis.
        return AreaPlot.AREACHARTDATA;
    }

    @Override
    public boolean isSupportSeriesDrag() {
        return false;
    }


    @Override
    public boolean needAnalysisLinePane() {
        return false;
    }

    /**
     * 读取
     *
     * @param reader xml读取流
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only child nodes carry the Projection and Area3DAttr elements. Any other tag is left to
        // the super class.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Projection".equals(tagName)) {
                projection = (Projection) reader.readXMLObject(new Projection());
            } else if ("Area3DAttr".equals(tagName)) {
                this.seriesIntervalPercent = reader.getAttrAsDouble("seriesIntervalPercent", 1.0D);
                this.deep = reader.getAttrAsInt("deep", -1);
            }
        }
        // Runs after every read, so the default condition still has a marker attribute after XML
        // loading.
        checkComMarker();
    }


    @Override
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[]{2};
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
        writer.startTAG("Area3DAttr").attr("seriesIntervalPercent", this.seriesIntervalPercent);
        // Written only when set, matching the -1 default that readXML uses.
        if (this.deep != -1) {
            writer.attr("deep", this.deep);
        }
        writer.end();
        // With a null projection no Projection element is written, and on reload the plot keeps
        // the projection its constructor created.
        if (projection != null) {
            projection.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Area3DPlot ap = (Area3DPlot) super.clone();
        // The clone gets its own Projection, so changing its view angle does not change the
        // original.
        if (this.projection != null) {
            ap.projection = (Projection) this.projection.clone();
        }
        return ap;
    }

    /**
     * 判断两个图是否相等.
     *
     * @param obj 要判断的对象.
     * @return 如果相等则返回true.
     */
    @Override
    public boolean equals(Object obj) {
        // The series interval percents are compared with ==, so values must match exactly. A null
        // projection equals only another null.
        return obj instanceof Area3DPlot
                && super.equals(obj)
                && ((Area3DPlot) obj).getSeriesIntervalPercent() == this.seriesIntervalPercent
                && ((Area3DPlot) obj).getDeep() == this.deep
                && ComparatorUtils.equals(((Area3DPlot) obj).getProjection(), this.projection);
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
    public boolean isSupportAxisLineStyle() {
        return false;
    }

    @Override
    public String getPlotID() {
        return "FineReportAreaChart";
    }
}
