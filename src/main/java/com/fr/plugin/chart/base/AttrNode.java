package com.fr.plugin.chart.base;

import com.fr.chart.ChartWebPara;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class AttrNode {

    public void addToJSONObject(JSONObject arg0, Repository arg1, ChartWebPara arg2) {
        
    }
}
