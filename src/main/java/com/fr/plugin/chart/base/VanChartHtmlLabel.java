package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLableReader;
import com.fr.stable.xml.XMLReadable;

import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;

public class VanChartHtmlLabel implements XMLReadable {

    public void addToJSONObject(JSONObject arg) {
        
    }

    public VanChartHtmlLabel(String arg) {
    }

    public void writeXML(XMLPrintWriter arg) {
        
    }

    public VanChartHtmlLabel() {
    }

    @Override
    public void readXML(XMLableReader reader) {
        
    }
}
