package com.fr.plugin.chart.vanchart;

import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONHelper;
import com.fr.plugin.chart.base.VanChartZoom;
import com.fr.stable.web.Repository;

/**
 * The glyph of a VanChart: painted in the browser (or by the PhantomJS server) from its JSON
 * options, so its main output is that JSON.
 */
public class VanChartGlyph extends ChartGlyph {

    private static final long serialVersionUID = 1L;

    private VanChartZoom vanChartZoom;

    public VanChartZoom getVanChartZoom() {
        return vanChartZoom;
    }

    public void setVanChartZoom(VanChartZoom vanChartZoom) {
        this.vanChartZoom = vanChartZoom;
    }

    /**
     * @return the chart's options for a page of the given size: the VanCharts form of the chart,
     * its size, and the zoom tool
     */
    public JSONObject toLocalJSONObject(Repository repo, int width, int height, BackgroundImageParam param) throws JSONException {
        JSONObject jo = toVanJSONObject(repo);
        jo.put("width", width);
        jo.put("height", height);
        if (vanChartZoom != null) {
            jo.put("zoom", ToJSONHelper.toZoomJSONObject(vanChartZoom));
        }
        return jo;
    }
}
