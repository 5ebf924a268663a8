package com.fr.plugin.chart.drillmap;

import com.fr.plugin.chart.glyph.VanChartDataPoint;

import com.fr.chart.ChartWebPara;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class VanChartDrillMapDataPoint extends VanChartDataPoint {

    public boolean getFirstSeries() {
        return false;
    }

    public boolean getOtherSeriesMap() {
        return false;
    }

    public void addSeriesListToJSON(Repository arg0, JSONObject arg1, ChartWebPara arg2) {
        
    }

    public Object getMapAreaName() {
        return null;
    }

    public boolean noDrillDown(Repository arg) {
        return false;
    }

    public Object getDrillDownJSON(Repository arg0, ChartWebPara arg1) {
        return null;
    }

    public Object getMapValue() {
        return null;
    }

    public boolean getLevel() {
        return false;
    }

    public void setFalseValid() {
        
    }

    public boolean isValid() {
        return false;
    }

    public void setChartType(String arg) {
        
    }

    public void setMapAreaName(String arg) {
        
    }

    public VanChartDrillMapDataPoint getParent() {
        return null;
    }

    public String getSeriesName() {
        return null;
    }

    public VanChartDrillMapDataPoint getDataPointWithSeriesNameAndAreaName(String arg0, String arg1) {
        return null;
    }

    public void setValid() {
        
    }

    public void setSeriesName(String arg) {
        
    }

    public void addOtherSeriesPoint(String arg0, String arg1, VanChartDrillMapDataPoint arg2) {
        
    }

    public void setFirstSeriesName(String arg0, String arg1) {
        
    }

    public void addChildren(VanChartDrillMapDataPoint arg) {
        
    }

    public void setValueIsNull(boolean arg) {
        
    }

    public void setLevel(int arg) {
        
    }

    public VanChartDrillMapDataPoint getPointWithAreaNameFromFirstSeries(Object arg) {
        return null;
    }

    public void setDrillDownJSON(Object arg) {
        
    }

    public void setParent(VanChartDrillMapDataPoint arg) {
        
    }

    public boolean isLeaf() {
        return false;
    }
}
