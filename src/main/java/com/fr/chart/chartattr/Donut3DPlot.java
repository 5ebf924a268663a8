/*
 * Builds a 3D donut plot on top of DonutPlot, adding a depth of 20 and a Projection with rotation
 * 0, elevation 33 and focus 800. Before the glyph is built, the series gap, category gap and inner
 * radius are set to fixed values on this plot. The parent then copies them onto the glyph, and
 * depth and projection are passed on after it. XML reading and writing, cloning and equality each
 * extend the parent's handling with depth and projection.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.Donut3DPlotGlyph;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 3D环图的特性
 */
public class Donut3DPlot extends DonutPlot {

    private static final int THREE_D_DONUT = 1;

    private int depth = 20; // 画圈的高度

    private Projection projection = new Projection();//立体投影

    public Donut3DPlot() {
        projection.setRotation(0);
        projection.setElevation(33);
        projection.setFocus(800);
    }

    /**
     * 每个具体的图表都对应自己的PlotGlyph类,创建图表的PlotGlyph
     *
     * @param chartData
     * @return 返回PlotGlyph
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Donut3DPlotGlyph donut3DPlotGlyph = new Donut3DPlotGlyph();
        install4PlotGlyph(donut3DPlotGlyph, chartData);
        return donut3DPlotGlyph;
    }

    public void install4PlotGlyph(Donut3DPlotGlyph donut3DPlotGlyph, ChartData chartData) {
        // These setters change this plot's own fields. Whenever a glyph is built, values read from
        // XML are replaced by 0.05, 0.3 and 0.2.
        this.setSeriesGap(0.05);
        this.setCategoryGap(0.3);
        this.setInnerRadiusPercent(0.2);
        // The parent copies the gaps and the inner radius onto the glyph, so they must be set
        // before this call.
        super.install4PlotGlyph(donut3DPlotGlyph, chartData);
        donut3DPlotGlyph.setDepth(this.depth);
        donut3DPlotGlyph.setProjection(this.projection);
    }

    protected void dealCondition(LineMarkerIcon markerIcon, DataSeries dataSeries, Color[] color) {
        dealColorCondition(markerIcon, dataSeries, color);
    }

    /**
     * 设置立体投影
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return this.projection;
    }

    /**
     * 返回是否为3D
     *
     * @return 若为3D，则返回true
     */
    public boolean is3D() {
        return true;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        // 首先要执行父类的Read.
        super.readXML(reader);
        // This reads the Projection and Depth child tags; a Depth tag with no value attribute
        // gives 20.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Projection".equals(tagName)) {
                this.projection = (Projection) reader.readXMLObject(new Projection());
            } else if ("Depth".equals(tagName)) {
                this.depth = reader.getAttrAsInt("value", 20);
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The output is wrapped in its own Plot tag: the parent's content comes first, then Depth,
        // then Projection if it is not null.
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("Depth").attr("value", depth).end();
        if (projection != null) {
            projection.writeXML(writer);
        }
        writer.end();
    }

    public boolean isSupportSeriesDrag() {
        return false;
    }

    public boolean needAnalysisLinePane() {
        return false;
    }

    @Override
    public int getDetailType() {
        // The parent's icon path uses this value, so it resolves to
        // com/fr/design/images/toolbar/donut/1.
        return THREE_D_DONUT;
    }

    /**
     * 克隆
     *
     * @throws CloneNotSupportedException 复制失败
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Donut3DPlot donut3DPlot = (Donut3DPlot) super.clone();

        if (this.projection != null) {
            // The projection is cloned separately, so the copy gets its own Projection instead of
            // sharing this one.
            donut3DPlot.projection = (Projection) this.projection.clone();
        }
        return donut3DPlot;
    }

    /**
     * 返回是否为3D
     * @return
     */
    public boolean isSupport3D() {
        return true;
    }

    public boolean equals(Object o) {
        // Besides the parent's checks, depth must be equal and the projections must match under
        // ComparatorUtils.equals.
        return o instanceof Donut3DPlot && super.equals(o) && ((Donut3DPlot) o).depth == this.depth
                && ComparatorUtils.equals(((Donut3DPlot) o).getProjection(), this.projection);
    }

}
