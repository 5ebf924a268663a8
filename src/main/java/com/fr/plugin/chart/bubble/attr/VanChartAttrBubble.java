package com.fr.plugin.chart.bubble.attr;

import com.fr.chart.base.DataSeriesCondition;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class VanChartAttrBubble extends DataSeriesCondition {

    public void toJSONObject(JSONObject arg0, Repository arg1) {
        
    }

    public double getMinDiameter() {
        return 0;
    }

    public double getMaxDiameter() {
        return 0;
    }

    public boolean isDisplayNegative() {
        return false;
    }

    @Override
    public abstract String getConditionType() {
        return "VanChartAttrBubble";
    }
}
