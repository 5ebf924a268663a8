/*
 * Reads a structure-chart data definition from an XML string into a VanChart, then computes chart
 * data from a two-row in-memory table supplied under the name org. It checks that fractional node
 * values keep their fractions, both in the computed data and in the plot glyph built from that
 * data.
 */
package com.fr.plugin.chart.structure.data;

import com.fr.chart.chartdata.TableChartDataJobTest;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.structure.VanChartStructurePlot;
import com.fr.plugin.chart.vanchart.VanChart;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job: a VanChart structure (tree) template's data set definition (read through the chart's XML)
 * gives the nodes of the tree, each with its name, parent and value.
 */
public class StructureDataJobTest {

    @Test
    public void nodeValuesWithFractionsKeepThem() {
        VanChart chart = new VanChart();
        // The Attr element maps the columns id, name, parent and amount to node id, name, parent
        // id and value; the table is referenced only by its name, org.
        XMLableReader.createXMLableReader("<Chart><ChartDefinition><StructureTableDefinition>"
                + "<TableData class=\"com.fr.data.impl.NameTableData\"><Name>org</Name></TableData>"
                + "<Attr seriesName=\"Org\" nodeID=\"id\" nodeName=\"name\" nodeValue=\"amount\" parentID=\"parent\"/>"
                + "</StructureTableDefinition></ChartDefinition></Chart>").readXMLObject(chart);
        EmbeddedTableData org = new EmbeddedTableData();
        org.addColumn("id", String.class);
        org.addColumn("name", String.class);
        org.addColumn("parent", String.class);
        org.addColumn("amount", Double.class);
        // Head is the root, with no parent, and value 2.75; Desk is its child with 0.4. Rounding
        // to whole numbers would turn these into 3 and 0.
        org.addRow(new Object[]{"1", "Head", null, 2.75});
        org.addRow(new Object[]{"2", "Desk", "1", 0.4});

        // calculatorWith, from another test class, supplies the table under the name org; the
        // chart's own data processor is passed along.
        StructureChartData data = (StructureChartData) ((StructureTableDefinition) chart.getFilterDefinition())
                .calcu4ChartData(TableChartDataJobTest.calculatorWith("org", org), chart.getDataProcessor());
        // Index 1 is the Desk row, so the nodes are expected in table order.
        assertEquals(0.4, data.getList().get(1).getNodeValue().doubleValue(), 0);
        VanChartPlotGlyph glyph = (VanChartPlotGlyph) new VanChartStructurePlot().createPlotGlyph(data);
        // The first point of the first series holds the root value, 2.75.
        assertEquals(2.75, glyph.getSeries(0).getDataPoint(0).getValue(), 0);
    }
}
