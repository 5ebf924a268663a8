/*
 * Base class for on/off controls that carry a label text and submit a boolean value. The label
 * goes into the web config as "text", or an empty string when unset. It is saved as a Text child
 * tag only when it is set, and it is read back from that tag.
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
 * 带文字的开关控件(复选框, 单选框), 值为true或false.
 */
public abstract class ToggleButton extends FieldEditor {

    private String text;

    public String getText() {
        // An unset label reads as "" here, but the field itself stays null.
        return text == null ? "" : text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Object dealWithPresentableValue(String value) throws Exception {
        // Boolean.valueOf gives TRUE only for "true" in any case. "1", "yes" and null all give
        // FALSE.
        return value == null ? Boolean.FALSE : Boolean.valueOf(value);
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        jo.put("text", getText());
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Text".equals(reader.getTagName())) {
            this.text = reader.getElementValue();
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null label is not written, so a round trip keeps it null. equals compares the raw
        // field, so null and "" count as different.
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ToggleButton && super.equals(obj) && ComparatorUtils.equals(text, ((ToggleButton) obj).text);
    }
}
