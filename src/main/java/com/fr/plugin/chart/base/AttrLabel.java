package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;

import com.fr.stable.web.Repository;

public class AttrLabel extends DataSeriesCondition {

    public void setEnable(boolean arg) {
        
    }

    public AttrLabelDetail getAttrLabelDetail() {
        return null;
    }

    public AttrTooltipContent getContent() {
        return null;
    }

    public boolean isEnable() {
        return false;
    }

    public int getPosition() {
        return 0;
    }

    public boolean isShowGuidLine() {
        return false;
    }

    public Object toTreeMapPositionLabelJSONObject(Repository arg) {
        return null;
    }



    @Override
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        
    }

    @Override
    public String getConditionType() {
        return "AttrLabel";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException{
        return null;
    }
}
