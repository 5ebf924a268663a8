package com.fr.plugin.chart.base;

import com.fr.chart.base.DataSeriesCondition;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class AttrTooltip extends DataSeriesCondition {

    public Object getContent() {
        return null;
    }

    protected JSONObject fontStyleToJSONObject(Repository arg) throws JSONException {
        return null;
    }

    public void setShowMutiSeries(boolean arg) {
        
    }

    public boolean isEnable() {
        return false;
    }

    public JSONObject toJSONObject(Repository arg) {
        return null;
    }

    @Override
    public abstract String getConditionType() {
        return "AttrTooltip";
    }
}
