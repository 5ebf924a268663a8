/*
 * Describes a three-dimensional pie chart: a PiePlot with a depth and a Projection of rotation,
 * elevation and focus. createPlotGlyph reshapes the data with the inherited create65Data4New and
 * builds a Pie3DPlotGlyph. PiePlot then installs the common settings, after which depth and
 * projection are added. Depth and projection are written after the parent's content and read back
 * as child tags. Fixed answers report it as 3D, without series drag or an analysis-line pane, with
 * detail type 1.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Object3D;
import com.fr.chart.chartglyph.Pie3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class Pie3DPlot extends PiePlot implements Object3D {

    private static final long serialVersionUID = -5601071892216143828L;
    private static final int THREE_D_PIE_CHART = 1;
    /**
     * Default 20, the same fallback readXML uses when a Depth tag has no value.
     */
    private int depth = 20;

    private Projection projection = new Projection();

    /**
     * Starts with rotation 0, elevation 25 and focus 800, the view used when no Projection tag is
     * read.
     */
    public Pie3DPlot() {
        this.projection.setRotation(0);
        this.projection.setElevation(25);
        this.projection.setFocus(800);
    }

    /**
     * 根据图表数据生成三维饼图的绘制对象
     *
     * @param nChartData 图表数据
     */
    public PlotGlyph createPlotGlyph(ChartData nChartData) {
        Pie3DPlotGlyph plotGlyph = new Pie3DPlotGlyph();

        install4PlotGlyph(plotGlyph, this.create65Data4New(nChartData));

        return plotGlyph;
    }

    /**
     * Depth and projection are set after the parent's settings, so they are the last values
     * installed on the glyph.
     */
    public void install4PlotGlyph(Pie3DPlotGlyph plotGlyph, ChartData nData) {
        super.install4PlotGlyph(plotGlyph, nData);
        plotGlyph.setDepth(this.depth);
        plotGlyph.setProjection(this.projection);
    }

    /**
     * 是否支持提示线
     *
     * @return 若支持，则返回true，否则返回false
     */
    public boolean isSupportLeadLine() {
        return true;
    }


    /**
     * Applies only the colour condition to each series marker.
     */
    protected void dealCondition(LineMarkerIcon result, DataSeries ds, Color[] colorArray) {
        dealColorCondition(result, ds, colorArray);
    }

    /**
     * Description: set three-dimension projection
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * Description: return posProjection
     */
    public Projection getProjection() {
        return this.projection;
    }

    /**
     * 请小心会三维判断错误的地方
     *
     * @return 是三维返回true
     */
    public boolean is3D() {
        return true;
    }

    /**
     * Read plot.
     *
     * @param reader the reader read this chart plot.
     */
    public void readXML(XMLableReader reader) {
        // The parent reads first, then this class looks for Projection and Depth child tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("Projection".equals(name)) {
                this.projection = (Projection) reader.readXMLObject(new Projection());
            } else if ("Depth".equals(name)) {
                this.depth = reader.getAttrAsInt("value", 20);
            }
        }
    }

    /**
     * Write plot.
     *
     * @param writer the writer write this chart plot.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("Depth").attr("value", this.depth).end();
        // setProjection accepts null. In that case no Projection tag is written, and reading keeps
        // the constructor's default projection.
        if (projection != null) {
            projection.writeXML(writer);
        }
        writer.end();
    }

    /**
     * 是否支持系列拖动
     */
    public boolean isSupportSeriesDrag() {
        return false;
    }

    public boolean needAnalysisLinePane() {
        return false;
    }

    /**
     * 返回克隆对象
     *
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // The projection is cloned so the copy can be rotated on its own. Depth is a primitive and
        // needs no extra step.
        Pie3DPlot pie3DPlot = (Pie3DPlot) super.clone();
        if (this.projection != null) {
            pie3DPlot.projection = (Projection) this.projection.clone();
        }
        return pie3DPlot;

    }


    /**
     * 重新判断继承该父类的图表是否支持三维
     */
    public boolean isSupport3D() {
        return true;
    }

    /**
     * 判断两个3D饼图是否相等
     */
    public boolean equals(Object obj) {

        // Equal only when the pie settings match and both depth and projection match.
        return obj instanceof Pie3DPlot && super.equals(obj) &&
                ((Pie3DPlot) obj).depth == this.depth &&
                ComparatorUtils.equals(((Pie3DPlot) obj).getProjection(), this.projection);
    }

    /**
     * 图标地址
     *
     * @return 地址
     */
    public String getPlotSmallIconPath() {
        return "com/fr/design/images/toolbar/pie/1";
    }

    /**
     * 子类型
     *
     * @return 子类型
     */
    public int getDetailType() {
        return THREE_D_PIE_CHART;
    }
}
