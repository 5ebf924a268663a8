package com.fr.plugin.chart.pie;

import com.fr.plugin.chart.glyph.VanChartDataPoint;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A slice of a VanChart pie: named by its category, sized by its value.
 */
public abstract class VanChartPieDataPoint extends VanChartDataPoint {

    /**
     * @return whether the slice's label stands outside the pie (position 6)
     */
    public boolean isOutside() {
        // A slice without a label is never outside.
        return getLabel() != null && getLabel().getPosition() == 6;
    }

    @Override
    protected void addXYJSON(JSONObject jo) throws JSONException {
        jo.put("name", getCategoryName());
        jo.put("value", getOriginStringValue4JSON());
    }
}
