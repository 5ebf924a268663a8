package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;
public class AttrMarkerAlpha extends DataSeriesCondition {

    public Object getAlpha() {
        return null;
    }

    @Override
    public String getConditionType() {
        return "AttrMarkerAlpha";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException{
        return null;
    }

    @Override
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        
    }
}
