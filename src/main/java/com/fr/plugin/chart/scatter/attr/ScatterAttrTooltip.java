package com.fr.plugin.chart.scatter.attr;

import com.fr.plugin.chart.base.AttrTooltip;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class ScatterAttrTooltip extends AttrTooltip {


    protected JSONObject fontStyleToJSONObject(Repository arg) throws JSONException {
        return null;
    }
}
