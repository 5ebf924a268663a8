package com.fr.plugin.chart.map.line.condition;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;
public class AttrCurve extends DataSeriesCondition {

    public Object getLineWidth() {
        return null;
    }

    public double getAlpha() {
        return 0;
    }

    public double getBending() {
        return 0;
    }

    @Override
    public String getConditionType() {
        return "AttrCurve";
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
