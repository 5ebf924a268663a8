package com.fr.plugin.chart.data;

import com.fr.chart.chartdata.MeterTableDefinition;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * The data set definition of a custom-style meter (gauge): as the chart reads a custom meter plot
 * as a plain meter plot, its data is that of a meter: the meter name column and the value column,
 * one meter per distinct name. Written under its own tag, so that it is read back as this class.
 */
public class VanChartMeterCustomTableDefinition extends MeterTableDefinition {

    public static final String XML_TAG = "VanChartMeterCustomTableDefinition";

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The attributes go inside this class's own tag, so the reader maps it back here.
        writer.startTAG(XML_TAG);
        writeAttr(writer);
        writer.end();
    }
}
