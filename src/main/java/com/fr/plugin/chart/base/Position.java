/*
 * Holds the centre and radius of a chart part as percentages, defaulting to the middle and 75, and
 * writes them as percent strings for the browser.
 */
package com.fr.plugin.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * Where a part of a combined chart sits: its centre and radius as percentages of the chart
 * (for polar plots).
 */
public class Position implements Cloneable {

    private double centerXPercent = 50;
    private double centerYPercent = 50;
    private double radiusPercent = 75;

    public Position() {
    }

    public Position(double centerXPercent, double centerYPercent, double radiusPercent) {
        this.centerXPercent = centerXPercent;
        this.centerYPercent = centerYPercent;
        this.radiusPercent = radiusPercent;
    }

    public double getCenterXPercent() {
        return centerXPercent;
    }

    public double getCenterYPercent() {
        return centerYPercent;
    }

    public double getRadiusPercent() {
        return radiusPercent;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        // Each double is joined with "%", so the defaults give center ["50.0%", "50.0%"] and
        // radius "75.0%", the ".0" coming from how Java prints a double.
        jo.put("center", new com.fr.json.JSONArray().put(centerXPercent + "%").put(centerYPercent + "%"));
        jo.put("radius", radiusPercent + "%");
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, as every field is a primitive.
        return super.clone();
    }
}
