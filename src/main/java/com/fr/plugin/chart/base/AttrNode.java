package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.ChartWebPara;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * The node setting of a structure chart's points, put into the plot options as "node". No
 * setting of a node is named in this tree, so the setting carries none of its own.
 */
public class AttrNode extends DataSeriesCondition {

    public static final String XML_TAG = "AttrNode";

    public void addToJSONObject(JSONObject jo, Repository repository, ChartWebPara para) throws JSONException {
        // Puts an empty object under "node" in the plot options.
        jo.put("node", toJSONObject(repository));
    }

    @Override
    public String getConditionType() {
        return "AttrNode";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        return new JSONObject();
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // An empty tag still records that the condition is present.
        writer.startTAG(XML_TAG).end();
    }

    @Override
    public boolean equals(Object obj) {
        // With no fields, any two nodes are equal, so the hash code is one constant for all.
        return obj instanceof AttrNode;
    }

    @Override
    public int hashCode() {
        return XML_TAG.hashCode();
    }
}
