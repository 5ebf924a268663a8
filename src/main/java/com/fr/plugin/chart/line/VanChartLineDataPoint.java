package com.fr.plugin.chart.line;

import com.fr.general.FRFont;
import com.fr.json.JSONObject;

public abstract class VanChartLineDataPoint {

    public void setCategoryIndex(int arg) {
        
    }

    public void setSeriesIndex(int arg) {
        
    }

    public void setSeriesName(String arg) {
        
    }

    public void setSeriesOriginalName(String arg) {
        
    }

    public Object getDataLabel() {
        return null;
    }

    protected Object label;

    protected Object defaultAttrLabel;

    public FRFont isOutside() {
        return null;
    }

    public Object getOutSideCateAndSeriesFont() {
        return null;
    }

    public Object getInSideCateAndSeriesFont() {
        return null;
    }

    public Object getOutSideValueAndPercentFont() {
        return null;
    }

    public Object getInSideValueAndPercentFont() {
        return null;
    }

    public void getMarkerBackgroundColor() {
        
    }

    public Object getSeriesOriginalName() {
        return null;
    }

    public Object getOriginStringSizeValue4JSON() {
        return null;
    }

    public Object getOriginStringValue4JSON() {
        return null;
    }

    public void setValue(Number arg) {
        
    }

    public void addNormalXYJSON(JSONObject arg) {
        
    }

    public void setSizeValue(Object arg) {
        
    }

    public void setCategoryName(String arg) {
        
    }

    public void setCategoryOriginalName(String arg) {
        
    }
}
