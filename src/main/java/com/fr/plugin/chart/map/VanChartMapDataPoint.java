package com.fr.plugin.chart.map;

import com.fr.plugin.chart.glyph.VanChartDataPoint;

/**
 * A point of a map: an area, a marker or a flow line (its chart type), with its line effect and
 * curve.
 */
public class VanChartMapDataPoint extends VanChartDataPoint {

    /**
     * The type is null until it is set.
     */
    private String chartType;

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    private com.fr.plugin.chart.map.line.condition.AttrLineEffect attrLineEffect;
    private com.fr.plugin.chart.map.line.condition.AttrCurve attrCurve;

    public com.fr.plugin.chart.map.line.condition.AttrLineEffect getAttrLineEffect() {
        return attrLineEffect;
    }

    public void setAttrLineEffect(com.fr.plugin.chart.map.line.condition.AttrLineEffect attrLineEffect) {
        this.attrLineEffect = attrLineEffect;
    }

    public com.fr.plugin.chart.map.line.condition.AttrCurve getAttrCurve() {
        return attrCurve;
    }

    public void setAttrCurve(com.fr.plugin.chart.map.line.condition.AttrCurve attrCurve) {
        this.attrCurve = attrCurve;
    }

    /**
     * Works out the point's hyperlink from the plot's hyperlinks.
     */
    public String createDataPointHotHyperLink(com.fr.plugin.chart.glyph.VanChartPlotGlyph plotGlyph, com.fr.stable.web.Repository repository) {
        // A null glyph hands on a null hyperlink to the other overload instead of failing here.
        return createDataPointHotHyperLink(plotGlyph == null ? null : plotGlyph.getHotHyperLink(), repository);
    }
}
