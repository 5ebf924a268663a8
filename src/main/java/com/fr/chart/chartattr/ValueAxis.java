/*
 * A number axis that starts with a light grey main grid and, by default, position 2 (the value
 * XYPlot gives its y axis). Its glyph is a ValueAxisGlyph configured from these settings.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Color;

/**
 * 数值轴: 按数据的最小最大值刻度.
 */
public class ValueAxis extends NumberAxis {

    private static final long serialVersionUID = -2718916045402384946L;
    public static final String XML_TAG = "ValueAxis";

    public ValueAxis() {
        this(2);
    }

    public ValueAxis(int position) {
        super();
        this.position = position;
        // Grid style 1 in RGB 192,192,192 is the starting look; setters can change it later.
        setMainGridStyle(1);
        setMainGridColor(new Color(192, 192, 192));
    }

    /**
     * The glyph gets this axis' settings; the plot sets the data range afterwards with
     * initMinMaxValue.
     */
    @Override
    public AxisGlyph createAxisGlyph(ChartData data) {
        ValueAxisGlyph axisGlyph = new ValueAxisGlyph();
        initAxisGlyph(axisGlyph);
        return axisGlyph;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records the runtime class name, so a subclass writes its own name
        // here.
        writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        // The axis adds no fields of its own, so equality is type plus NumberAxis equality.
        return o instanceof ValueAxis && super.equals(o);
    }
}
