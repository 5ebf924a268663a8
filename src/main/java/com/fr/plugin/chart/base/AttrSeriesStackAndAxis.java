package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;

public class AttrSeriesStackAndAxis extends DataSeriesCondition {

    public void setXAxisIndex(int arg) {
        
    }

    public void setYAxisIndex(int arg) {
        
    }

    public void setStacked(boolean arg) {
        
    }

    public void setPercentStacked(boolean arg) {
        
    }

    public boolean isPercentStacked() {
        return false;
    }

    public int getXAxisIndex() {
        return 0;
    }



    @Override
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        
    }

    @Override
    public String getConditionType() {
        return "AttrSeriesStackAndAxis";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException{
        return null;
    }

    public int getYAxisIndex() {
        return 0;
    }
}
