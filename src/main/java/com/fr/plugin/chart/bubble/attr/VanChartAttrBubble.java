package com.fr.plugin.chart.bubble.attr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.chart.base.DataSeriesCondition;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class VanChartAttrBubble extends DataSeriesCondition {

    public void toJSONObject(JSONObject arg0, Repository arg1) {
        
    }

    public double getMinDiameter() {
        return 0;
    }

    public double getMaxDiameter() {
        return 0;
    }

    public boolean isDisplayNegative() {
        return false;
    }



    @Override
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        
    }

    @Override
    public String getConditionType() {
        return "VanChartAttrBubble";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException{
        return null;
    }
}
