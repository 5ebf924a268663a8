package com.fr.plugin.chart.base;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.base.background.ImageFileBackground;

import com.fr.chart.base.DataSeriesCondition;

import com.fr.chart.ChartWebPara;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.stable.web.Repository;

public class VanChartAttrMarker extends DataSeriesCondition {

    public void setMarkerType(MarkerType arg) {
        
    }

    public MarkerType getMarkerType() {
        return null;
    }

    public boolean isCommon() {
        return false;
    }

    public double getRadius() {
        return 0;
    }

    public Background getImageBackground() {
        return null;
    }

    public double getWidth() {
        return 0;
    }

    public double getHeight() {
        return 0;
    }

    public ColorBackground getColorBackground() {
        return null;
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
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        
    }

    @Override
    public String getConditionType() {
        return "VanChartAttrMarker";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException{
        return null;
    }
}
