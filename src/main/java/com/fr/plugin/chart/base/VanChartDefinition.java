package com.fr.plugin.chart.base;

import com.fr.json.JSONObject;
import com.fr.json.JSONException;
import com.fr.chart.chartdata.TopDefinition;

/**
 * The common part of the VanChart data definitions that hold no data of their own in this tree.
 */
public abstract class VanChartDefinition extends TopDefinition {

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
