/*
 * Builds charts over a small fixed data set, turns them into glyphs and checks the JSON each glyph
 * produces, both the classic ChartGlyph form and the VanChartGlyph form. Each test constructs its
 * own Chart and calls createGlyph with chart data. It then reads values back by key path out of
 * the resulting JSONObject, so a renamed key or a reordered series breaks the matching assertion.
 * The first two tests use the shared DATA fixture and only read it; the last two use a plot's own
 * default chart data instead.
 */
package com.fr.chart.chartattr;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.bubble.BubbleIndependentVanChart;
import com.fr.plugin.chart.scatter.ScatterIndependentVanChart;
import com.fr.plugin.chart.vanchart.BackgroundImageParam;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.plugin.chart.vanchart.imgevent.export.ExportImageRepository;
import org.junit.Test;

import java.awt.Color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: chart JSON config (ChartGlyph.toJSONObject, the VanCharts form of a chart).
 */
public class ChartJSONJobTest {

    /**
     * Three categories and two series. Each inner array holds one series' values by category, so
     * North is 1, 2, 3 and South is 4, 5, 6 across Q1 to Q3.
     */
    static final NormalChartData DATA = new NormalChartData(new Object[]{"Q1", "Q2", "Q3"},
            new Object[]{"North", "South"}, new Object[][]{{1, 2, 3}, {4, 5, 6}});

    @Test
    public void aBarChartDescribesItsPlotSeriesAndLegend() throws Exception {
        Chart chart = new Chart(new Bar2DPlot());
        chart.setTitle(new Title("Sales"));
        ChartGlyph glyph = (ChartGlyph) chart.createGlyph(DATA);
        // The image is drawn first, at 400 by 300 and 96 dpi, and only then is the JSON read from
        // the same glyph.
        glyph.toImage(400, 300, 96);
        JSONObject jo = glyph.toJSONObject(new ExportImageRepository());
        System.out.println(jo.toString());
        assertEquals("Sales", jo.getJSONObject("titleGlyph").getString("text"));
        // South's Q1: 4 of the category's 1 + 4
        JSONObject south = jo.getJSONObject("plotGlyph").getJSONArray("seriesList").getJSONObject(1)
                .getJSONArray("dataPoints").getJSONObject(0);
        assertEquals("South", south.getString("seriesName"));
        assertEquals("Q1", south.getString("categoryName"));
        assertEquals(4, south.getDouble("value"), 1e-9);
        // percentValue is the point's share of its category: 4 / (1 + 4) = 0.8.
        assertEquals(0.8, south.getDouble("percentValue"), 1e-9);
    }

    @Test
    public void theVanChartsFormCarriesTypeColoursAndSize() throws Exception {
        VanChartGlyph glyph = new VanChartGlyph();
        Chart chart = new Chart(new PiePlot());
        ChartGlyph classic = (ChartGlyph) chart.createGlyph(DATA);
        // The new VanChartGlyph takes only the plot glyph that a classic pie chart built over
        // DATA.
        glyph.setPlotGlyph(classic.getPlotGlyph());
        // The width and height given here, 300 by 200, are the output size; the width comes back
        // under the width key.
        JSONObject jo = glyph.toLocalJSONObject(new ExportImageRepository(), 300, 200, new BackgroundImageParam());
        System.out.println(jo.toString());
        assertEquals(300, jo.getInt("width"));
        assertEquals("pie", jo.getString("chartType"));
        // Two colours, one for each series of DATA.
        assertEquals(2, jo.getJSONArray("colors").length());
        // a pie of the first quarter: one slice a series, each of its own value
        JSONObject south = jo.getJSONArray("series").getJSONObject(1);
        assertEquals("South", south.getString("name"));
        assertEquals("Q1", south.getJSONArray("data").getJSONObject(0).getString("x"));
        // South's first data point is its Q1 value, 4, with the category name as x.
        assertEquals(4, south.getJSONArray("data").getJSONObject(0).getDouble("y"), 1e-9);
    }

    @Test
    public void aNewBubbleChartCarriesItsSettingsInItsJSON() throws Exception {
        // the bubble chart the designer offers, with its sample data
        Chart chart = BubbleIndependentVanChart.BubbleVanChartTypes[0];
        // defaultChartData supplies the sample points that the asserted x and size values come
        // from, so changing that sample data changes these expectations.
        VanChartGlyph glyph = (VanChartGlyph) chart.createGlyph(chart.getPlot().defaultChartData());
        JSONObject jo = glyph.toLocalJSONObject(new ExportImageRepository(), 400, 300, new BackgroundImageParam());
        System.out.println(jo.toString());
        assertEquals("bubble", jo.getString("chartType"));
        JSONObject point = jo.getJSONArray("series").getJSONObject(0).getJSONArray("data").getJSONObject(0);
        assertEquals(157.93, point.getDouble("x"), 1e-9);
        assertEquals(-34.66, point.getDouble("size"), 1e-9);
        JSONObject options = jo.getJSONObject("plotOptions");
        // Opacity is compared with a looser tolerance, 1e-6, than the point values.
        assertEquals(0.7, options.getDouble("opacity"), 1e-6);
        assertEquals(60, options.getInt("maxSize"));
        assertTrue(options.getJSONObject("tooltip").getJSONObject("formatter").getJSONObject("size").getBoolean("enable"));
        assertEquals(1, jo.getJSONArray("xAxis").length());
        assertFalse(jo.getJSONObject("tools").getJSONObject("sort").getBoolean("enabled"));
    }

    @Test
    public void aConditionColoursOnlyTheSeriesItHoldsFor() throws Exception {
        Chart chart = ScatterIndependentVanChart.createVanChartScatter();
        ConditionAttr red = new ConditionAttr();
        // The condition matches series whose name equals Male, and its one action is a red series
        // background.
        red.setCondition(new CommonCondition("SERIES_NAME", Compare.EQUALS, "Male"));
        red.addDataSeriesCondition(new AttrBackground(ColorBackground.getInstance(Color.RED)));
        chart.getPlot().getConditionCollection().addConditionAttr(red);
        // toVanJSONObject is called without a width or height, unlike toLocalJSONObject above.
        JSONObject jo = ((VanChartGlyph) chart.createGlyph(chart.getPlot().defaultChartData())).toVanJSONObject(new ExportImageRepository());
        JSONArray series = jo.getJSONArray("series");
        assertEquals("Female", series.getJSONObject(0).getString("name"));
        // Female does not match, so it keeps the palette colour, while series 1 gets Color.RED,
        // written as rgb(255,0,0).
        assertEquals("rgb(99,178,238)", series.getJSONObject(0).getString("color"));
        assertEquals("rgb(255,0,0)", series.getJSONObject(1).getString("color"));
    }
}
