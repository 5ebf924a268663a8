package com.fr.plugin.chart.vanchart;

import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONHelper;
import com.fr.plugin.chart.base.VanChartTools;
import com.fr.plugin.chart.base.VanChartZoom;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.stable.web.Repository;

/**
 * The glyph of a VanChart: painted in the browser (or by the PhantomJS server) from its JSON
 * options, so its main output is that JSON.
 */
public class VanChartGlyph extends ChartGlyph {

    private static final long serialVersionUID = 1L;

    private VanChartZoom vanChartZoom;
    private VanChartTools vanChartTools;

    public VanChartZoom getVanChartZoom() {
        return vanChartZoom;
    }

    public void setVanChartZoom(VanChartZoom vanChartZoom) {
        this.vanChartZoom = vanChartZoom;
    }

    public VanChartTools getVanChartTools() {
        return vanChartTools;
    }

    public void setVanChartTools(VanChartTools vanChartTools) {
        this.vanChartTools = vanChartTools;
    }

    /**
     * The chart's options as every chart writes them, with what a VanChart adds: the legend of its
     * kind, what the plot has beside its series (axes, map layers ...), the plot's hyperlinks and
     * the tool bar.
     */
    @Override
    public JSONObject toVanJSONObject(Repository repo) throws JSONException {
        // The base options come first. The additions below write into the same object and replace
        // any key of the same name.
        JSONObject jo = super.toVanJSONObject(repo);
        // A legend glyph of another type adds nothing here.
        if (getLegendGlyph() instanceof VanChartLegendGlyph) {
            ((VanChartLegendGlyph) getLegendGlyph()).addLegendJSON(jo, repo);
        }
        // Other plot glyph types get no extra JSON, hyperLink or tools. For a VanChartPlotGlyph
        // the hyperLink key is always written, as an empty object when the plot adds no links.
        if (getPlotGlyph() instanceof VanChartPlotGlyph) {
            VanChartPlotGlyph plotGlyph = (VanChartPlotGlyph) getPlotGlyph();
            plotGlyph.addOtherJSON(jo, repo, this);
            JSONObject hyperLink = JSONObject.create();
            plotGlyph.addHyperlinkJSON(repo, hyperLink);
            jo.put("hyperLink", hyperLink);
            // A glyph without tools gets no tools key at all.
            if (vanChartTools != null) {
                jo.put("tools", ToJSONHelper.toToolsJSONObject(vanChartTools, plotGlyph));
            }
        }
        return jo;
    }

    /**
     * @return the chart's options for a page of the given size: the VanCharts form of the chart,
     * its size, and the zoom tool
     */
    public JSONObject toLocalJSONObject(Repository repo, int width, int height, BackgroundImageParam param) throws JSONException {
        // The size and zoom are added to the object that toVanJSONObject builds.
        JSONObject jo = toVanJSONObject(repo);
        jo.put("width", width);
        jo.put("height", height);
        // Zoom appears only in this local form, never in toVanJSONObject.
        if (vanChartZoom != null) {
            jo.put("zoom", ToJSONHelper.toZoomJSONObject(vanChartZoom));
        }
        return jo;
    }
}
