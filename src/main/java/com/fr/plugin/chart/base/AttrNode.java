package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.ChartWebPara;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class AttrNode extends DataSeriesCondition {

    public void addToJSONObject(JSONObject arg0, Repository arg1, ChartWebPara arg2) {
        
    }

    @Override
    public String getConditionType() {
        return "AttrNode";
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
