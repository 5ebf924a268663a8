package com.fr.chart.chartattr;

import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.vanchart.BackgroundImageParam;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.plugin.chart.vanchart.imgevent.export.ExportImageRepository;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: chart JSON config (ChartGlyph.toJSONObject, the VanCharts form of a chart).
 */
public class ChartJSONJobTest {

    static final NormalChartData DATA = new NormalChartData(new Object[]{"Q1", "Q2", "Q3"},
            new Object[]{"North", "South"}, new Object[][]{{1, 2, 3}, {4, 5, 6}});

    @Test
    public void aBarChartDescribesItsPlotSeriesAndLegend() throws Exception {
        Chart chart = new Chart(new Bar2DPlot());
        chart.setTitle(new Title("Sales"));
        ChartGlyph glyph = (ChartGlyph) chart.createGlyph(DATA);
        glyph.toImage(400, 300, 96);
        JSONObject jo = glyph.toJSONObject(new ExportImageRepository());
        System.out.println(jo.toString());
        assertTrue(jo.length() > 0);
        assertTrue(jo.toString().contains("North"));
    }

    @Test
    public void theVanChartsFormCarriesTypeColoursAndSize() throws Exception {
        VanChartGlyph glyph = new VanChartGlyph();
        Chart chart = new Chart(new PiePlot());
        ChartGlyph classic = (ChartGlyph) chart.createGlyph(DATA);
        glyph.setPlotGlyph(classic.getPlotGlyph());
        JSONObject jo = glyph.toLocalJSONObject(new ExportImageRepository(), 300, 200, new BackgroundImageParam());
        System.out.println(jo.toString());
        assertEquals(300, jo.getInt("width"));
        assertTrue(jo.has("colors"));
        assertTrue(jo.has("chartType"));
    }
}
