/*
 * Describes a plot by a single identifier string. It matches any other ChartsPlot, supplies a
 * NormalChartData built with the no-argument constructor as its default data, and builds no glyph.
 * Only the identifier is written to and read from the XML, as an attribute of a Plot tag.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ChartsPlot extends Plot {

    protected String plotID;

    public ChartsPlot() {
    }

    public String getPlotID() {
        return plotID;
    }

    public void setPlotID(String plotID) {
        this.plotID = plotID;
    }

    @Override
    public boolean matchPlotType(Plot plot) {
        return plot instanceof ChartsPlot;
    }

    @Override
    public ChartData defaultChartData() {
        return new NormalChartData();
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        // Returns null, so this plot contributes no drawable glyph of its own.
        return null;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot").attr("plotID", getPlotID()).end();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Plot".equals(reader.getTagName())) {
            // A Plot child with no plotID attribute gets "Charts"; any other tag is ignored and
            // leaves plotID unchanged.
            setPlotID(reader.getAttrAsString("plotID", "Charts"));
        }
    }
}
