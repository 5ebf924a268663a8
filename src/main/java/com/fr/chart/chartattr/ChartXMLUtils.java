package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.StockChartData;

/**
 * Turns chart data into the form a plot needs, and chart definitions read from XML into the
 * chart's definition.
 */
public class ChartXMLUtils {

    private static final int STOCK_ROWS = 5;

    private ChartXMLUtils() {
    }

    /**
     * @return the data of a bubble chart: bubble data as is; plain data gives one bubble series
     * per data series, x the category number, y and size the value
     */
    public static BubbleChartData chartData4Bubble(ChartData data) {
        if (data instanceof BubbleChartData) {
            return (BubbleChartData) data;
        }
        if (!(data instanceof NormalChartData)) {
            // Data of any other kind, or null, gives an empty bubble chart with no series.
            return new BubbleChartData(new Object[0], new Object[0][0], new Object[0][0], new Object[0][0]);
        }
        NormalChartData normal = (NormalChartData) data;
        int seriesCount = normal.getSeriesCount();
        int categoryCount = normal.getCategoryLabelCount();
        Object[] items = new Object[seriesCount];
        Object[][] x = new Object[seriesCount][categoryCount];
        Object[][] y = new Object[seriesCount][categoryCount];
        Object[][] size = new Object[seriesCount][categoryCount];
        for (int s = 0; s < seriesCount; s++) {
            items[s] = normal.getSeriesPresentLabel(s);
            for (int c = 0; c < categoryCount; c++) {
                // x is the 1-based category number: categories A, B, C give x values 1, 2, 3.
                x[s][c] = c + 1;
                y[s][c] = normal.getValueAt(s, c);
                // The bubble size repeats the value, so bigger values also draw bigger bubbles.
                size[s][c] = normal.getValueAt(s, c);
            }
        }
        return new BubbleChartData(items, x, y, size);
    }

    /**
     * @return the data of a meter: meter data as is; plain data gives one meter per category
     * with the first series' value
     */
    public static MeterChartData chartData4Meter(ChartData data) {
        if (data instanceof MeterChartData) {
            return (MeterChartData) data;
        }
        if (!(data instanceof NormalChartData)) {
            return new MeterChartData(new Object[0], new Object[0]);
        }
        NormalChartData normal = (NormalChartData) data;
        int count = normal.getCategoryLabelCount();
        Object[] names = new Object[count];
        Object[] values = new Object[count];
        for (int c = 0; c < count; c++) {
            names[c] = normal.getCategoryPresentLabel(c);
            // With no series, every meter gets a null value but still keeps its category name.
            values[c] = normal.getSeriesCount() > 0 ? normal.getValueAt(0, c) : null;
        }
        return new MeterChartData(names, values);
    }

    /**
     * @return the data of a stock chart: stock data as is; plain data takes its series in the
     * order open, high, low, close, volume
     */
    public static StockChartData chartData4Stock(ChartData data) {
        if (data instanceof StockChartData) {
            return (StockChartData) data;
        }
        if (!(data instanceof NormalChartData)) {
            return new StockChartData();
        }
        NormalChartData normal = (NormalChartData) data;
        int count = normal.getCategoryLabelCount();
        Object[] categories = new Object[count];
        Object[][] rows = new Object[STOCK_ROWS][count];
        for (int c = 0; c < count; c++) {
            categories[c] = normal.getCategoryPresentLabel(c);
            for (int r = 0; r < STOCK_ROWS; r++) {
                // Missing series leave nulls: with 4 series, open, high, low and close are filled
                // and volume is empty.
                rows[r][c] = r < normal.getSeriesCount() ? normal.getValueAt(r, c) : null;
            }
        }
        // Volume is used only when there are at least five series; a sixth series and beyond are
        // ignored.
        Object[] volume = normal.getSeriesCount() >= STOCK_ROWS ? rows[4] : new Object[0];
        return new StockChartData(categories, rows[0], rows[1], rows[2], rows[3], volume);
    }

    /**
     * @return the definition read for the chart; with nothing read, the chart's current one
     */
    public static TopDefinitionProvider deal65XMLDefinition(Chart chart, TopDefinitionProvider definition) {
        // A null definition means none was read, so the chart's filter definition is kept.
        return definition == null ? chart.getFilterDefinition() : definition;
    }
}
