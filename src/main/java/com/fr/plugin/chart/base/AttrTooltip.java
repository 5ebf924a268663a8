package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.chart.base.DataSeriesCondition;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class AttrTooltip extends DataSeriesCondition {

    public AttrTooltipContent getContent() {
        return null;
    }

    public void setShowMutiSeries(boolean arg) {
        
    }

    public boolean isEnable() {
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
        return "AttrTooltip";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException{
        return null;
    }

    private com.fr.chart.base.TextAttr textAttr = new com.fr.chart.base.TextAttr();

    public com.fr.chart.base.TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(com.fr.chart.base.TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * @return the font style of the tooltip text for the browser
     */
    protected com.fr.json.JSONObject fontStyleToJSONObject(com.fr.stable.web.Repository repository) throws com.fr.json.JSONException {
        com.fr.json.JSONObject jo = new com.fr.json.JSONObject();
        if (textAttr != null && textAttr.getFRFont() != null) {
            jo.put("style", com.fr.chart.base.ChartBaseUtils.getCSSFontJSON(textAttr.getFRFont(), repository));
        }
        return jo;
    }
}
