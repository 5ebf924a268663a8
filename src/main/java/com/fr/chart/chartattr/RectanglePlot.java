/*
 * Adds three axes to a plot (x, y and a second value axis) and carries them through XML, equality
 * and cloning after the base plot has handled its own part. sortChartData reorders plain chart
 * data by date when the x axis is a date category axis, moving each series value along with its
 * category. Each axis is saved inside its own wrapper element and read back through the class
 * recorded in the XML, so any Axis subtype survives a save and reload. Two interval background
 * colours are also kept here.
 */
package com.fr.chart.chartattr;

import java.awt.Color;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * A plot with an x axis, a y axis and an optional second value axis.
 */
public abstract class RectanglePlot extends Plot {

    private static final long serialVersionUID = 3302426216305839622L;

    private Axis xAxis;
    private Axis yAxis;
    /**
     * May be null; writeXML leaves out a null axis, and a plot read back from that XML keeps the
     * axis unset.
     */
    private Axis secondAxis;

    @Override
    public Axis getxAxis() {
        return xAxis;
    }

    @Override
    public void setxAxis(Axis axis) {
        this.xAxis = axis;
    }

    @Override
    public Axis getyAxis() {
        return yAxis;
    }

    @Override
    public void setyAxis(Axis axis) {
        this.yAxis = axis;
    }

    @Override
    public Axis getSecondAxis() {
        return secondAxis;
    }

    @Override
    public void setSecondAxis(Axis axis) {
        this.secondAxis = axis;
    }

    @Override
    public boolean isHaveAxis() {
        return true;
    }

    /**
     * Orders the categories by date when the x axis is a date axis and every category reads as a
     * date; the values follow their categories.
     */
    public void sortChartData(ChartData data) {
        // Only plain chart data on a date category axis is sorted; anything else is returned
        // untouched.
        if (!(data instanceof NormalChartData) || !(xAxis instanceof CategoryAxis) || !((CategoryAxis) xAxis).isDate()) {
            return;
        }
        final NormalChartData chartData = (NormalChartData) data;
        Object[] categories = chartData.getCategory_array();
        Object[][] values = chartData.getSeries_value_2D();
        if (categories == null || values == null) {
            return;
        }
        final Date[] dates = new Date[categories.length];
        for (int i = 0; i < categories.length; i++) {
            dates[i] = DateUtils.object2Date(categories[i], true);
            if (dates[i] == null) {
                // A single category that cannot be read as a date stops the sort before anything
                // changes, so the data is either fully sorted or left as it was.
                return;
            }
        }
        Integer[] order = new Integer[categories.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // An index permutation is sorted instead of the data, so the categories and every series
        // move by the same order. Arrays.sort on objects is stable, so equal dates keep their
        // input order. Example: dates d0, d1, d2 with d2 < d0 < d1 give the order [2, 0, 1], so
        // categories [C0, C1, C2] become [C2, C0, C1] and a series [a, b, c] becomes [c, a, b].
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return dates[a].compareTo(dates[b]);
            }
        });
        Object[] sortedCategories = new Object[categories.length];
        Object[][] sortedValues = new Object[values.length][];
        for (int s = 0; s < values.length; s++) {
            sortedValues[s] = new Object[values[s].length];
        }
        for (int i = 0; i < order.length; i++) {
            sortedCategories[i] = categories[order[i]];
            for (int s = 0; s < values.length; s++) {
                // For a series shorter than the category list, a value whose old or new position
                // lies beyond that series' length is not copied, and its slot stays null.
                if (order[i] < values[s].length && i < sortedValues[s].length) {
                    sortedValues[s][i] = values[s][order[i]];
                }
            }
        }
        // The data is changed in place through its setters, so the caller's own object ends up
        // reordered.
        chartData.setCategory_array(sortedCategories);
        chartData.setSeries_value_2D(sortedValues);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The base plot reads its own elements first, and the axis tags are handled only
        // afterwards.
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        // Kept final because the anonymous reader below uses it to decide which axis the child
        // element becomes.
        final String tagName = reader.getTagName();
        if (X_AXIS.equals(tagName) || Y_AXIS.equals(tagName) || SECOND_AXIS.equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader r) {
                    if (r.isChildNode()) {
                        XMLable axis = GeneralXMLTools.readXMLable(r);
                        // A child that does not read as an Axis is skipped, and the current axis
                        // stays as it was.
                        if (axis instanceof Axis) {
                            if (X_AXIS.equals(tagName)) {
                                setxAxis((Axis) axis);
                            } else if (Y_AXIS.equals(tagName)) {
                                setyAxis((Axis) axis);
                            } else {
                                setSecondAxis((Axis) axis);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The axis elements follow the base plot's output, in the order x, y, second.
        super.writeXML(writer);
        writeAxis(writer, X_AXIS, xAxis);
        writeAxis(writer, Y_AXIS, yAxis);
        writeAxis(writer, SECOND_AXIS, secondAxis);
    }

    private void writeAxis(XMLPrintWriter writer, String tag, Axis axis) {
        if (axis != null) {
            writer.startTAG(tag);
            axis.writeXML(writer);
            writer.end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The base plot must be equal as well; the interval colours are not compared.
        return obj instanceof RectanglePlot && super.equals(obj)
                && ComparatorUtils.equals(((RectanglePlot) obj).xAxis, xAxis)
                && ComparatorUtils.equals(((RectanglePlot) obj).yAxis, yAxis)
                && ComparatorUtils.equals(((RectanglePlot) obj).secondAxis, secondAxis);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each non-null axis is cloned, so changing the copy's axes leaves the original's alone.
        RectanglePlot cloned = (RectanglePlot) super.clone();
        if (xAxis != null) {
            cloned.xAxis = (Axis) xAxis.clone();
        }
        if (yAxis != null) {
            cloned.yAxis = (Axis) yAxis.clone();
        }
        if (secondAxis != null) {
            cloned.secondAxis = (Axis) secondAxis.clone();
        }
        return cloned;
    }

    /**
     * Neither writeXML nor equals in this class handles these two colours.
     */
    private Color verticalIntervalBackgroundColor;
    private Color horizontalIntervalBackgroundColor;

    /**
     * @return the colour of every second band between vertical grid lines (null: none)
     */
    public Color getVerticalIntervalBackgroundColor() {
        return verticalIntervalBackgroundColor;
    }

    public void setVerticalIntervalBackgroundColor(Color color) {
        this.verticalIntervalBackgroundColor = color;
    }

    /**
     * @return the colour of every second band between horizontal grid lines (null: none)
     */
    public Color getHorizontalIntervalBackgroundColor() {
        return horizontalIntervalBackgroundColor;
    }

    public void setHorizontalIntervalBackgroundColor(Color color) {
        this.horizontalIntervalBackgroundColor = color;
    }
}
