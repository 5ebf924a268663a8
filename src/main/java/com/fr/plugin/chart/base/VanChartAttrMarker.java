package com.fr.plugin.chart.base;

import com.fr.base.background.ImageFileBackground;

import com.fr.chart.base.DataSeriesCondition;

import com.fr.chart.ChartWebPara;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.stable.web.Repository;

public class VanChartAttrMarker extends DataSeriesCondition {

    public void setMarkerType(MarkerType arg) {
        
    }

    public boolean getMarkerType() {
        return false;
    }

    public boolean isCommon() {
        return false;
    }

    public double getRadius() {
        return 0;
    }

    public boolean getImageBackground() {
        return false;
    }

    public double getWidth() {
        return 0;
    }

    public double getHeight() {
        return 0;
    }

    public boolean getColorBackground() {
        return false;
    }

    public Object getSymbol(Repository arg0, ChartWebPara arg1) {
        return null;
    }

    public void setCommon(boolean arg) {
        
    }

    public void setWidth(int arg) {
        
    }

    public void setHeight(int arg) {
        
    }

    public Object toJSONObject(Repository arg0, ChartWebPara arg1) {
        return null;
    }

    public void setImageBackground(ImageFileBackground arg) {
        
    }

    @Override
    public abstract String getConditionType() {
        return "VanChartAttrMarker";
    }
}
