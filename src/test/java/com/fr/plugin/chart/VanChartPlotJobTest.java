/*
 * Checks VanChart plots by building plots, glyphs and data points directly, with no template or
 * server. The tests cover a combined custom chart's JSON options, tree-map layout with a zero
 * value, and legend items of a custom map whose series appear in several layers. A last test draws
 * one map-scatter point onto an image and checks the marker's pixels and the label position.
 */
package com.fr.plugin.chart;

import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.custom.VanChartCustomPlot;
import com.fr.plugin.chart.custom.type.CustomStyle;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.line.VanChartLinePlot;
import com.fr.plugin.chart.map.VanChartMapPlot;
import com.fr.plugin.chart.map.VanChartMapPlotGlyph;
import com.fr.plugin.chart.map.combine.VanChartMapScatterPlotGlyph;
import com.fr.plugin.chart.map.data.MapAreaNameValue;
import com.fr.plugin.chart.map.data.VanChartCustomMapChartData;
import com.fr.plugin.chart.map.data.VanChartMapChartData;
import com.fr.plugin.chart.treemap.VanChartTreeMapDataPoint;
import com.fr.plugin.chart.treemap.VanChartTreeMapPlotGlyph;
import com.fr.plugin.chart.type.MapType;
import com.fr.plugin.chart.vanchart.BackgroundImageParam;
import com.fr.plugin.chart.vanchart.VanChart;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.plugin.chart.vanchart.imgevent.export.ExportImageRepository;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: VanChart plots laid out and turned into their legend and JSON.
 */
public class VanChartPlotJobTest {

    @Test
    public void aCustomCombinedChartHoldsAColumnAndALinePart() throws Exception {
        VanChartCustomPlot plot = new VanChartCustomPlot(CustomStyle.CUSTOM);
        // CustomStyle.CUSTOM is expected to give two sub-plots, the second of them a line plot.
        assertEquals(2, plot.getCustomPlotList().size());
        assertTrue(plot.getCustomPlotList().get(1) instanceof VanChartLinePlot);
        // createGlyph returns a base type, so the cast to VanChartGlyph is needed for
        // toLocalJSONObject, called here at 400 by 300 with a fresh export repository and
        // background parameter.
        VanChartGlyph glyph = (VanChartGlyph) new VanChart(plot).createGlyph(plot.defaultChartData());
        JSONObject jo = glyph.toLocalJSONObject(new ExportImageRepository(), 400, 300, new BackgroundImageParam());
        assertTrue(jo.getJSONObject("plotOptions").has("line"));
    }

    /**
     * The timeout fails the test instead of letting a layout that does not finish hang the run.
     */
    @Test(timeout = 10000)
    public void aTreeMapItemOfValueZeroLeavesThePlotToTheOthers() {
        VanChartTreeMapPlotGlyph glyph = new VanChartTreeMapPlotGlyph();
        glyph.setBounds(new Rectangle2D.Double(0, 0, 400, 300));
        // With the zero item taking no area, the value-5 item must get the whole 400 by 300 bounds
        // set above.
        double[] values = {5, 0};
        // Each value gets its own series, S0 and S1, holding one tree-map point that carries the
        // same series name.
        for (int i = 0; i < values.length; i++) {
            VanChartDataSeries series = new VanChartDataSeries();
            series.setSeriesName("S" + i);
            VanChartTreeMapDataPoint point = new VanChartTreeMapDataPoint();
            point.setSeriesName("S" + i);
            point.setValue(values[i]);
            series.addDataPoint(point);
            glyph.addSeries(series);
        }
        // The layout writes each point's dx and dy, which are read back for the value-5 point
        // below.
        glyph.layoutDataSeriesGlyph(0);
        VanChartTreeMapDataPoint five = (VanChartTreeMapDataPoint) glyph.getSeries(0).getDataPoint(0);
        // A delta of 0 demands exact equality with the full width and height.
        assertEquals(400, five.getDx(), 0);
        assertEquals(300, five.getDy(), 0);
    }

    @Test
    public void aCustomMapHasOneLegendItemForEachSeriesName() {
        // One area, JiangSu, with value 3; the same list feeds both the area and point layers,
        // each under series A.
        List<MapAreaNameValue> jiangSu = Collections.singletonList(new MapAreaNameValue("JiangSu", null, null, 3, true));
        VanChartMapChartData areas = new VanChartMapChartData();
        areas.addSeries("A", jiangSu);
        VanChartMapChartData points = new VanChartMapChartData();
        points.addSeries("A", jiangSu);
        VanChartMapChartData lines = new VanChartMapChartData();
        // The line layer's single item runs from JiangSu to XiZang with value 2.0, under series L.
        lines.addSeries("L", Collections.singletonList(new MapAreaNameValue("JiangSu", null, null, "XiZang", null, null, 2.0, true)));
        VanChartCustomMapChartData data = new VanChartCustomMapChartData();
        data.setAreaMapChartData(areas);
        data.setPointMapCartData(points);
        data.setLineMapChartData(lines);

        // Series A appears in two layers but must give a single legend item, and L gives the
        // second, so exactly two items are expected, in the order A then L.
        LegendItem[] items = ((VanChartMapPlotGlyph) new VanChartMapPlot(MapType.CUSTOM).createPlotGlyph(data)).createLegendItems();
        assertEquals(2, items.length);
        assertEquals("A", items[0].getLabel());
        assertEquals("L", items[1].getLabel());
    }

    @Test
    public void aPointOfAMapsPointLayerIsDrawnAtItsPositionWithItsLabelAbove() {
        VanChartMapScatterPlotGlyph glyph = new VanChartMapScatterPlotGlyph();
        VanChartDataSeries series = new VanChartDataSeries();
        series.setSeriesName("A");
        VanChartDataPoint point = new VanChartDataPoint();
        point.setSeriesName("A");
        point.setValue(3);
        point.setDataLabel(new TextGlyph("JiangSu", new TextAttr()));
        series.addDataPoint(point);
        glyph.addSeries(series);

        // Places the point's red marker and its label for position (100, 50) before drawing; the
        // assertions below check both.
        glyph.dealMarkerAndLabel(series, point, 100f, 50f, 0, Color.RED);
        // A new ARGB image starts fully transparent, so any pixel the drawing does not touch reads
        // 0.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        point.draw(g, 96);
        g.dispose();
        assertEquals(Color.RED.getRGB(), image.getRGB(100, 50));
        // 50 pixels right of the marker's centre lies outside it and must stay transparent.
        assertEquals(0, image.getRGB(150, 50));
        assertEquals(100, point.getDataLabel().getBounds().getCenterX(), 0);
        // The label's lower edge must lie above the marker's upper edge, so the label sits above
        // the marker without overlapping it.
        assertTrue(point.getDataLabel().getBounds().getMaxY() < point.getShape().getBounds2D().getMinY());
    }
}
