package com.fr.plugin.chart.drillmap.data;

import com.fr.json.JSONObject;
import com.fr.json.JSONException;
import com.fr.chart.chartdata.TopDefinition;
public class DrillMapDefinition extends TopDefinition {

    @Override
    public JSONObject createDataConfig() throws JSONException{
        return null;
    }

    @Override
    public boolean isSupportAutoRefresh() {
        return false;
    }
}
