package com.fr.plugin.chart.pie;

import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.js.NameJavaScriptGroup;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.data.condition.CommonCondition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

public abstract class VanChartPieDataPoint extends VanChartDataPoint {










    public boolean isOutside() {
        return false;
    }


    protected void addXYJSON(JSONObject arg) throws JSONException {
        
    }









}
