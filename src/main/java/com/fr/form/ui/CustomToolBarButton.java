/*
 * Holds an optional JavaScript action and carries it through both the web config and the XML form.
 * createJSONConfig adds the action as "handler" on top of the parent's config. readXML restores it
 * from a JavaScript child tag, and writeXML writes that same tag after the parent's content, so
 * the two XML methods round-trip it.
 */
package com.fr.form.ui;

import com.fr.js.JavaScript;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.general.xml.GeneralXMLTools;

/**
 * 工具栏上的自定义按钮: 点击时执行设置的JavaScript.
 */
public class CustomToolBarButton extends Button {

    /**
     * Null means no action, and then neither the handler key nor the XML tag is written.
     */
    private JavaScript js;

    @Override
    public String getXType() {
        return "custom";
    }

    public JavaScript getJSImpl() {
        return js;
    }

    public void setJSImpl(JavaScript js) {
        this.js = js;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        if (js != null) {
            jo.put("handler", js.createJS(repository));
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            this.js = (JavaScript) GeneralXMLTools.readXMLable(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (js != null) {
            GeneralXMLTools.writeXMLable(writer, js, "JavaScript");
        }
    }
}
