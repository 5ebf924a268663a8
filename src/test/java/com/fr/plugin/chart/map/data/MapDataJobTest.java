/*
 * Reads a map chart definition from XML into a VanChart and computes its chart data against an
 * embedded "sales" table. The table is supplied by name through a calculator from the shared table
 * job test helper. The test then checks the summed value of each area in series "A".
 */
package com.fr.plugin.chart.map.data;

import com.fr.chart.chartdata.TableChartDataJobTest;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.plugin.chart.vanchart.VanChart;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: a VanChart map template's data definition (its area layer on a data set, read through the
 * chart's XML) gives the map data of the layer: one point per area, the values summed.
 */
public class MapDataJobTest {

    @Test
    public void theAreaLayerOfAMapTemplateIsComputedFromItsDataSet() {
        VanChart chart = new VanChart();
        // The area definition maps series, value and category to the "kind", "amount" and "area"
        // columns and sums with SumFunction. Its table data names "sales" only by name, and that
        // name is resolved through the calculator built for the call that follows.
        XMLableReader.createXMLableReader("<Chart><ChartDefinition><VanMapDefinition>"
                + "<AreaDefinition class=\"com.fr.plugin.chart.map.data.VanMapOneValueCDDefinition\">"
                + "<OneValueCDDefinition seriesName=\"kind\" valueName=\"amount\" categoryName=\"area\" function=\"com.fr.data.util.function.SumFunction\">"
                + "<TableData class=\"com.fr.data.impl.NameTableData\"><Name>sales</Name></TableData></OneValueCDDefinition>"
                + "<attr useAreaName=\"true\"/></AreaDefinition></VanMapDefinition></ChartDefinition></Chart>").readXMLObject(chart);

        EmbeddedTableData sales = new EmbeddedTableData();
        sales.addColumn("area", String.class);
        sales.addColumn("kind", String.class);
        sales.addColumn("amount", Integer.class);
        // Every row is kind "A". JiangSu's rows give 3 + 4 = 7, and XiZang's single row keeps 2.
        sales.addRow(new Object[]{"JiangSu", "A", 3});
        sales.addRow(new Object[]{"XiZang", "A", 2});
        sales.addRow(new Object[]{"JiangSu", "A", 4});
        VanChartCustomMapChartData data = (VanChartCustomMapChartData) ((VanMapDefinition) chart.getFilterDefinition())
                .calculateChartDataWithFormCalculator(TableChartDataJobTest.calculatorWith("sales", sales));

        // Rows are grouped by area name, so the three rows yield two points.
        List<MapAreaNameValue> areas = data.getAreaSeries("A");
        assertEquals(2, areas.size());
        for (MapAreaNameValue area : areas) {
            System.out.println("map area: " + area.getAreaName() + "=" + area.getValue());
            // The delta of 0 makes the comparison exact.
            assertEquals("JiangSu".equals(area.getAreaName()) ? 7.0 : 2.0, ((Number) area.getValue()).doubleValue(), 0);
        }
        // Only an area layer is defined, so the test expects no point series names.
        assertTrue(data.getPointSeriesNameList().isEmpty());
    }
}
