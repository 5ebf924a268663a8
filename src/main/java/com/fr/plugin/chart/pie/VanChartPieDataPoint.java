package com.fr.plugin.chart.pie;

import com.fr.js.NameJavaScriptGroup;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.data.condition.CommonCondition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

public abstract class VanChartPieDataPoint {

    public Object getValue() {
        return null;
    }

    public void setPercentValue(double arg) {
        
    }

    public double getPercentValue() {
        return 0;
    }

    public void setDrawImpl(ShapeGlyph arg) {
        
    }

    public int getSeriesIndex() {
        return 0;
    }

    public boolean isValueIsNull() {
        return false;
    }

    public AttrBackground getColor() {
        return null;
    }

    public void getCategoryName() {
        
    }

    public Object toOldResult(CommonCondition arg) {
        return null;
    }

    public boolean isOutside() {
        return false;
    }

    public JSONObject toJSONObject(Repository arg0, ChartWebPara arg1) throws JSONException {
        return null;
    }

    protected void addXYJSON(JSONObject arg) throws JSONException {
        
    }

    public Object getOriginStringValue4JSON() {
        return null;
    }

    public NameSpace getParas4Hyperlink() {
        return null;
    }

    public Object getSeriesName() {
        return null;
    }

    public void setValueIsNull(boolean arg) {
        
    }

    public void setSeriesIndex(int arg) {
        
    }

    public void setSeriesName(String arg) {
        
    }

    public void setValue(Object arg) {
        
    }

    public void setCategoryName(String arg) {
        
    }

    public void createDataPointHotHyperLink(NameJavaScriptGroup arg0, Repository arg1) {
        
    }
}
