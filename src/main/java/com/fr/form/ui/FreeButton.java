/*
 * Button that can carry a custom-style flag, which is sent to the page as customStyle and saved in
 * a FreeButtonAttr tag; both constructors only delegate to Button.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 可以放在格子或表单任意位置的按钮, 可以自定义外观.
 */
public class FreeButton extends Button {

    /**
     * Only true is sent or saved; false is left out of both, and readXML falls back to false when
     * the attribute is missing.
     */
    private boolean customStyle = false;

    public FreeButton() {
    }

    public FreeButton(String text) {
        super(text);
    }

    @Override
    public String getXType() {
        return "freebutton";
    }

    public boolean isCustomStyle() {
        return customStyle;
    }

    public void setCustomStyle(boolean customStyle) {
        this.customStyle = customStyle;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        if (customStyle) {
            jo.put("customStyle", true);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FreeButtonAttr".equals(reader.getTagName())) {
            this.customStyle = reader.getAttrAsBoolean("customStyle", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // No tag is written for the default, so a saved form without FreeButtonAttr reads back as
        // customStyle false.
        if (customStyle) {
            writer.startTAG("FreeButtonAttr").attr("customStyle", true).end();
        }
    }
}
