package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Bubble chart data from cells or formulas: series name, x, y and bubble size, each a value or
 * "=formula" (usually a cell range).
 */
public class BubbleReportDefinition extends ReportDataDefinition {

    public static final String XML_TAG = "BubbleReportDefinition";

    private Object seriesName;
    private Object xValue;
    private Object yValue;
    private Object bubbleSize;

    public Object getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(Object seriesName) {
        this.seriesName = seriesName;
    }

    public Object getXValue() {
        return xValue;
    }

    public void setXValue(Object xValue) {
        this.xValue = xValue;
    }

    public Object getYValue() {
        return yValue;
    }

    public void setYValue(Object yValue) {
        this.yValue = yValue;
    }

    public Object getBubbleSize() {
        return bubbleSize;
    }

    public void setBubbleSize(Object bubbleSize) {
        this.bubbleSize = bubbleSize;
    }

    @Override
    public ChartData createChartData(Calculator calculator) {
        ArrayList series = new ArrayList();
        ArrayList xs = new ArrayList();
        ArrayList ys = new ArrayList();
        ArrayList sizes = new ArrayList();
        // Each definition is evaluated with the calculator, and its values are gathered into a
        // list in cell order.
        dealFArrayInList(series, calculateChartDataDefinition(seriesName, calculator), calculator);
        dealFArrayInList(xs, calculateChartDataDefinition(xValue, calculator), calculator);
        dealFArrayInList(ys, calculateChartDataDefinition(yValue, calculator), calculator);
        dealFArrayInList(sizes, calculateChartDataDefinition(bubbleSize, calculator), calculator);
        List names = new ArrayList();
        List xList = new ArrayList();
        List yList = new ArrayList();
        List sizeList = new ArrayList();
        List sizeNames = new ArrayList();
        List ignored = new ArrayList();
        // Series names and grouping come from this pass only.
        dealBubbleReportData(series, xs, ys, names, xList, yList);
        // Sizes are grouped by the same names so each series gets its sizes in point order. The
        // list is passed as both x and y, and the y output is dropped. sizeNames repeats names and
        // is unused.
        dealBubbleReportData(series, sizes, sizes, sizeNames, sizeList, ignored);
        return new BubbleChartData(names.toArray(), ScatterTableDefinition.toArray2D(xList),
                ScatterTableDefinition.toArray2D(yList), ScatterTableDefinition.toArray2D(sizeList));
    }

    /**
     * Groups points into series. With a single series name all x / y values form that one series;
     * otherwise the i-th name names a series holding the i-th point (a name seen before adds the
     * point to its series). Missing x or y values are taken as "".
     *
     * @param series names as evaluated
     * @param xlist  x values
     * @param ylist  y values
     * @param seris  out: the distinct series names
     * @param xs     out: per series its x values
     * @param ys     out: per series its y values
     */
    public static void dealBubbleReportData(List series, List xlist, List ylist, List seris, List xs, List ys) {
        // With no name, all points form one series named "". Copies keep the outputs apart from
        // the input lists.
        if (series.size() <= 1) {
            seris.add(series.isEmpty() ? "" : series.get(0));
            xs.add(new ArrayList(xlist));
            ys.add(new ArrayList(ylist));
            return;
        }
        for (int i = 0; i < series.size(); i++) {
            Object name = series.get(i);
            // Names match by equals, and series keep the order they first appear in. For example,
            // names [A, B, A] with x [1, 2, 3] give series [A, B] and x [[1, 3], [2]].
            int index = seris.indexOf(name);
            if (index == -1) {
                seris.add(name);
                xs.add(new ArrayList());
                ys.add(new ArrayList());
                index = seris.size() - 1;
            }
            ((List) xs.get(index)).add(i < xlist.size() ? xlist.get(i) : "");
            ((List) ys.get(index)).add(i < ylist.size() ? ylist.get(i) : "");
        }
    }

    /**
     * Cell values come from the calculator (the formulas reach the cells), as in createChartData.
     */
    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key) {
        // The executor, box and key are not used.
        return createChartData(calculator);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr");
        // Fields are saved as text, and readXML restores them as strings. A formula object
        // therefore comes back as its toString text; a null field is passed as null.
        writer.attr("seriesName", Objects.toString(seriesName, null));
        writer.attr("xValue", Objects.toString(xValue, null));
        writer.attr("yValue", Objects.toString(yValue, null));
        writer.attr("bubbleSize", Objects.toString(bubbleSize, null));
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            seriesName = reader.getAttrAsString("seriesName", null);
            xValue = reader.getAttrAsString("xValue", null);
            yValue = reader.getAttrAsString("yValue", null);
            bubbleSize = reader.getAttrAsString("bubbleSize", null);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The parent's fields are compared last, after the cheaper ones.
        return obj instanceof BubbleReportDefinition
                && ComparatorUtils.equals(seriesName, ((BubbleReportDefinition) obj).seriesName)
                && ComparatorUtils.equals(xValue, ((BubbleReportDefinition) obj).xValue)
                && ComparatorUtils.equals(yValue, ((BubbleReportDefinition) obj).yValue)
                && ComparatorUtils.equals(bubbleSize, ((BubbleReportDefinition) obj).bubbleSize)
                && super.equals(obj);
    }
}
