package com.fr.plugin.chart.gantt.data.chartdata;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * The lines that link the tasks of a Gantt chart (by their link IDs).
 */
public class VanGanttLink {

    /**
     * @return the style of the link lines: their colour and line style
     */
    public JSONObject toJSONObject(String color, int lineStyle) throws JSONException {
        // A new object on every call. It holds only colour and line style; no link IDs go into it.
        JSONObject jo = new JSONObject();
        jo.put("color", color);
        jo.put("lineStyle", lineStyle);
        return jo;
    }
}
