package com.fr.plugin.chart.map.line.condition;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.ChartWebPara;
import com.fr.stable.web.Repository;

public class AttrLineEffect extends DataSeriesCondition {

    public boolean isEnabled() {
        return false;
    }

    public Object toJSONObject(Repository arg0, ChartWebPara arg1) {
        return null;
    }

    @Override
    public String getConditionType() {
        return "AttrLineEffect";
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
