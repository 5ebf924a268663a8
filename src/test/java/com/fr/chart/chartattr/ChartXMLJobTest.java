/*
 * Round-trips charts through XML: write serialises a Chart with XMLPrintWriter into a string, and
 * read parses a string into a fresh Chart. The tests check that plot type, title, filter
 * definitions and gauge shape survive the trip. They also check that writing the read chart again
 * yields the same text, and that a truncated document raises IllegalArgumentException.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.StockTableDefinition;
import com.fr.chart.chartglyph.MeterStyle;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: write a chart to XML and read it back equal (Chart.writeXML / readXML).
 */
public class ChartXMLJobTest {

    static String write(Chart chart) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        chart.writeXML(writer);
        // Flush before toString so that output still held by the writer reaches the StringWriter.
        writer.flush();
        return out.toString();
    }

    static Chart read(String xml) {
        // read starts from an empty Chart and lets readXMLObject fill it, so fields absent from
        // the XML keep whatever new Chart() set.
        Chart chart = new Chart();
        XMLableReader.createXMLableReader(xml).readXMLObject(chart);
        return chart;
    }

    @Test
    public void aBarChartWithTitleAndTableDataComesBackEqual() {
        Chart chart = new Chart(new Bar2DPlot());
        chart.setTitle(new Title("Sales by region"));
        chart.setFilterDefinition(new OneValueCDDefinition(new NameTableData("sales"), "region", "product", "amount", new SumFunction()));
        String xml = write(chart);
        System.out.println(xml);
        Chart back = read(xml);
        assertTrue(back.getPlot() instanceof Bar2DPlot);
        assertEquals("Sales by region", back.getTitle().getTextObject());
        assertEquals(chart.getFilterDefinition(), back.getFilterDefinition());
        assertEquals(chart, back);
        // Writing the read chart again must give the identical string, so nothing is lost or
        // reordered between write and read.
        assertEquals(xml, write(back));
    }

    @Test
    public void aStockChartWithTableDataComesBackEqual() {
        StockTableDefinition definition = new StockTableDefinition();
        definition.setTableData(new NameTableData("quotes"));
        definition.setCategoryName("day");
        definition.setOpenName("open");
        definition.setHighName("high");
        definition.setLowName("low");
        definition.setCloseName("close");
        definition.setVolumnName("volume");
        Chart chart = new Chart(new StockPlot());
        chart.setFilterDefinition(definition);
        Chart back = read(write(chart));
        assertTrue(back.getFilterDefinition() instanceof StockTableDefinition);
        assertEquals(definition, back.getFilterDefinition());
        assertEquals(chart, back);
    }

    @Test(expected = IllegalArgumentException.class)
    public void brokenXMLIsRefused() {
        // The input stops inside an attribute value, and the test requires that parse to throw
        // rather than return a chart.
        read("<Chart><Plot class=");
    }

    @Test
    public void aCircleGaugeComesBackACircle() {
        MeterPlot plot = new MeterPlot();
        plot.getMeterStyle().setDialShape(MeterStyle.CIRCLE);
        // Both the dial shape and the meter angle are set to CIRCLE, but only the dial shape is
        // checked after reading.
        plot.getMeterStyle().setMeterAngle(MeterStyle.CIRCLE);
        Chart back = read(write(new Chart(plot)));
        assertEquals(MeterStyle.CIRCLE, ((MeterPlot) back.getPlot()).getMeterStyle().getDialShape());
    }
}
