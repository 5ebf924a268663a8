package com.fr.plugin.chart.vanchart;

import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.VanChartZoom;
import com.fr.plugin.chart.vanchart.imgevent.export.ExportImageRepository;

public class VanChartGlyph {

    public VanChartZoom getVanChartZoom() {
        return null;
    }

    public JSONObject toLocalJSONObject(Object arg0, int arg1, int arg2, BackgroundImageParam arg3) {
        return null;
    }

    public Object toLocalJSONObject(ExportImageRepository arg0, int arg1, int arg2, BackgroundImageParam arg3) {
        return null;
    }
}
