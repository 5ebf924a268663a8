package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;

public class VanChartAttrLine extends DataSeriesCondition {

    public void setLineWidth(int arg) {
        
    }

    public int getLineWidth() {
        return 0;
    }

    public void setNullValueBreak(boolean arg) {
        
    }



    @Override
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        
    }

    @Override
    public String getConditionType() {
        return "VanChartAttrLine";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException{
        return null;
    }
}
