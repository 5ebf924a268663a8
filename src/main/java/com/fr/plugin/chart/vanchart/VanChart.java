package com.fr.plugin.chart.vanchart;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartXMLUtils;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.plugin.chart.base.VanChartTools;
import com.fr.plugin.chart.base.VanChartZoom;
import com.fr.plugin.chart.helper.DefinitionXmlHelper;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * A chart of the VanCharts family: drawn in the browser from the JSON of its VanChartGlyph, with
 * a tool bar and a zoom.
 */
public class VanChart extends Chart {

    /**
     * Each chart owns its tool bar and zoom. createGlyph hands these same objects to the glyph,
     * whose setters store them as given, so changes made through the glyph reach the chart.
     */
    private VanChartTools vanChartTools = new VanChartTools();
    private VanChartZoom vanChartZoom = new VanChartZoom();

    public VanChart() {
    }

    public VanChart(com.fr.chart.chartattr.Plot plot) {
        super(plot);
    }

    public VanChartTools getVanChartTools() {
        return vanChartTools;
    }

    public VanChartZoom getVanChartZoom() {
        return vanChartZoom;
    }

    /**
     * The glyph of a VanChart is a VanChartGlyph: made as every chart's glyph, with the tool bar
     * and zoom of the chart.
     */
    @Override
    public BaseChartGlyph createGlyph(ChartData chartData) {
        VanChartGlyph glyph = new VanChartGlyph();
        glyph.setDataDefinition(getFilterDefinition());
        glyph.setGeneralInfo(this);
        glyph.setJSDraw(isJSDraw());
        glyph.setWrapperName(getWrapperName());
        glyph.setRequiredJS(getRequiredJS());
        glyph.setVanChartTools(vanChartTools);
        glyph.setVanChartZoom(vanChartZoom);

        // The title comes first, then the plot. The legend and data sheet are built from the plot
        // glyph, so the plot glyph has to exist before them.
        createTitleGlyph4ChartGlyph(glyph);
        PlotGlyph plotGlyph = createPlotGlyph4ChartGlyph(chartData, glyph);
        createLegendGlyph(glyph, plotGlyph);
        createDataSheetGlyph4ChartGlyph(glyph, plotGlyph);
        return glyph;
    }

    /**
     * Reads the data definition of a VanChart through DefinitionXmlHelper, which picks the
     * VanChart definition class by the element's tag; the rest as every chart reads it.
     */
    @Override
    protected void readChartXML(XMLableReader reader) {
        // Only the ChartDefinition child is handled here. Returning keeps super.readChartXML from
        // reading the same element a second time.
        if (reader.isChildNode() && "ChartDefinition".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader definitionReader) {
                    // The definition itself is a child of the ChartDefinition element, not the
                    // element.
                    if (definitionReader.isChildNode()) {
                        setFilterDefinition(ChartXMLUtils.deal65XMLDefinition(VanChart.this, DefinitionXmlHelper.readDefinition(definitionReader)));
                    }
                }
            });
            return;
        }
        super.readChartXML(reader);
    }

    /**
     * Turns the chart's data definition into the top definition the classic data path reads. A
     * VanChart of this tree keeps its data in the top definition already, so there is nothing to
     * turn.
     */
    public void covertToTopDefinition() {
    }
}
