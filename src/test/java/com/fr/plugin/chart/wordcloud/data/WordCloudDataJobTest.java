package com.fr.plugin.chart.wordcloud.data;

import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.TableChartDataJobTest;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.plugin.chart.vanchart.VanChart;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;

/**
 * Job: a VanChart word cloud template's data set definition (read through the chart's XML) gives
 * the chart data of its words: one category per word, the values summed.
 */
public class WordCloudDataJobTest {

    /**
     * The same reader builds the template and reopens the written XML, so both go through one
     * path.
     */
    private static VanChart read(String xml) {
        VanChart chart = new VanChart();
        XMLableReader.createXMLableReader(xml).readXMLObject(chart);
        return chart;
    }

    /** A word cloud over the data set "words", its Attr element carrying the given extra attributes. */
    private static VanChart wordCloud(String attrs) {
        // attrs is spliced into the Attr element as it is, so it must start with a space or be
        // empty.
        return read("<Chart><ChartDefinition><WordCloudTableDefinition>"
                + "<TableData class=\"com.fr.data.impl.NameTableData\"><Name>words</Name></TableData>"
                + "<Attr seriesName=\"Tags\" wordName=\"word\" wordValue=\"count\"" + attrs + "/>"
                + "</WordCloudTableDefinition></ChartDefinition></Chart>");
    }

    /** The chart's data over the words report (3), chart (2), report (4). */
    private static NormalChartData countWords(VanChart chart) {
        EmbeddedTableData words = new EmbeddedTableData();
        words.addColumn("word", String.class);
        words.addColumn("count", Integer.class);
        words.addRow(new Object[]{"report", 3});
        words.addRow(new Object[]{"chart", 2});
        words.addRow(new Object[]{"report", 4});
        // The calculator resolves the name "words" in the definition to this embedded table.
        return (NormalChartData) ((WordCloudTableDefinition) chart.getFilterDefinition()).calcu4ChartData(TableChartDataJobTest.calculatorWith("words", words), chart.getDataProcessor());
    }

    @Test
    public void theWordsOfADataSetBecomeTheCategoriesWithTheirSummedValues() {
        // With the sum function "report" gets 3 + 4 = 7 and "chart" gets 2.
        VanChart chart = wordCloud(" function=\"com.fr.data.util.function.SumFunction\"");
        WordCloudTableDefinition definition = (WordCloudTableDefinition) chart.getFilterDefinition();
        NormalChartData data = countWords(chart);
        System.out.println("word cloud: " + data.getCategoryOriginalLabel(0) + "=" + data.getValueAt(0, 0) + ", " + data.getCategoryOriginalLabel(1) + "=" + data.getValueAt(0, 1));
        assertEquals(2, data.getCategoryLabelCount());
        // Categories keep the order of first appearance, so "report" from row 0 comes before
        // "chart".
        assertEquals("report", data.getCategoryOriginalLabel(0));
        assertEquals(7, data.getValueAt(0, 0).intValue());
        assertEquals(2, data.getValueAt(0, 1).intValue());
        // The single series takes its label from the seriesName attribute "Tags", not from a
        // column.
        assertEquals("Tags", data.getSeriesOriginalLabel(0));

        // saved and opened again, the template holds the same definition
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        chart.writeXML(writer);
        writer.flush();
        // Definitions are compared with equals, so a field lost on writing or reading fails here.
        assertEquals(definition, read(out.toString()).getFilterDefinition());
    }

    @Test
    public void withoutAFunctionEachWordTakesItsFirstValue() {
        NormalChartData data = countWords(wordCloud(""));
        // Without a function "report" keeps 3, its first row's value, instead of 3 + 4.
        assertEquals(3, data.getValueAt(0, 0).intValue());
        assertEquals(2, data.getValueAt(0, 1).intValue());
    }
}
