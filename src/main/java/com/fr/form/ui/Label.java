/*
 * Static text widget whose text and wrap flag go to the page config and to a LabelAttr XML tag;
 * both also take part in equals.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 标签: 只显示一段文字.
 */
public class Label extends Widget {

    private String text;
    /**
     * Default false; wrap is sent and saved only when true.
     */
    private boolean wrap = false;

    @Override
    public String getXType() {
        return "label";
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        // Null text is sent as "" so that the config always has a value key.
        jo.put("value", text == null ? "" : text);
        if (wrap) {
            jo.put("wrap", true);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "LabelAttr".equals(reader.getTagName())) {
            // A missing text attribute gives null, which writeXML then omits again, so null
            // round-trips.
            this.text = reader.getAttrAsString("text", null);
            this.wrap = reader.getAttrAsBoolean("wrap", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // LabelAttr is always written, even when it carries no attributes.
        writer.startTAG("LabelAttr");
        if (text != null) {
            writer.attr("text", text);
        }
        if (wrap) {
            writer.attr("wrap", true);
        }
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        // Both the text and the wrap flag must match, on top of the parent's equality.
        return obj instanceof Label && super.equals(obj)
                && ComparatorUtils.equals(text, ((Label) obj).text) && wrap == ((Label) obj).wrap;
    }
}
