/*
 * Builds scatter chart data from three columns of a data set: series name, x and y.
 * createChartData walks the rows in order and groups each row's x and y under its series name,
 * creating a new series the first time a name appears. The groups then become ragged arrays, one
 * row per series. The three column names are saved as attributes of an Attr child inside a
 * ScatterTableDefinition element, and readXML restores them.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Scatter chart data from a data set: a series column (optional) and x and y columns; the rows of
 * one series name become that series' points.
 */
public class ScatterTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "ScatterTableDefinition";

    private String seriesName;
    private String xName;
    private String yName;

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getXName() {
        return xName;
    }

    public void setXName(String xName) {
        this.xName = xName;
    }

    public String getYName() {
        return yName;
    }

    public void setYName(String yName) {
        this.yName = yName;
    }

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor processor) {
        try {
            // The loop length comes from the series column's array, and the x and y arrays are
            // indexed by the same row number.
            Object[] names = StockTableDefinition.column(dataModel, seriesName);
            Object[] xs = StockTableDefinition.column(dataModel, xName);
            Object[] ys = StockTableDefinition.column(dataModel, yName);
            List<Object> series = new ArrayList<Object>();
            List<List<Object>> xList = new ArrayList<List<Object>>();
            List<List<Object>> yList = new ArrayList<List<Object>>();
            for (int row = 0; row < names.length; row++) {
                // A row with no series value is grouped under the series column's name itself.
                Object name = names[row] == null ? seriesName : names[row];
                // Series keep the order in which they first appear: names [a, b, a] with xs [1, 2,
                // 3] give a: [1, 3] and b: [2].
                int index = series.indexOf(name);
                if (index == -1) {
                    series.add(name);
                    xList.add(new ArrayList<Object>());
                    yList.add(new ArrayList<Object>());
                    index = series.size() - 1;
                }
                xList.get(index).add(xs[row]);
                yList.get(index).add(ys[row]);
            }
            return new ScatterChartData(series.toArray(), toArray2D(xList), toArray2D(yList));
        } catch (TableDataException e) {
            // A data error is logged and no chart data is returned.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    static Object[][] toArray2D(List<List<Object>> list) {
        // Each series keeps its own point count, so the inner arrays may differ in length.
        Object[][] result = new Object[list.size()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).toArray();
        }
        return result;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The super class's content goes inside this element; the two end calls close Attr and
        // then the outer element.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr");
        writer.attr("series", seriesName);
        writer.attr("x", xName);
        writer.attr("y", yName);
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only an Attr child sets the names, and any attribute missing from it sets its name to
        // null.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            seriesName = reader.getAttrAsString("series", null);
            xName = reader.getAttrAsString("x", null);
            yName = reader.getAttrAsString("y", null);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ScatterTableDefinition
                && ComparatorUtils.equals(seriesName, ((ScatterTableDefinition) obj).seriesName)
                && ComparatorUtils.equals(xName, ((ScatterTableDefinition) obj).xName)
                && ComparatorUtils.equals(yName, ((ScatterTableDefinition) obj).yName)
                && super.equals(obj);
    }
}
