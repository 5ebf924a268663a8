package com.fr.plugin.chart.drillmap.data;

import com.fr.json.JSONObject;
import com.fr.json.JSONException;
import com.fr.chart.chartdata.TopDefinition;
public class DrillMapDefinition extends TopDefinition {

    /**
     * @return the data config of the definition: its type (it holds no data of its own in this
     * tree)
     */
    @Override
    public JSONObject createDataConfig() throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("dataType", getDataDefinitionType());
        return jo;
    }

    @Override
    public boolean isSupportAutoRefresh() {
        return false;
    }
}
