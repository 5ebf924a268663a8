/*
 * Single-line text input with an optional validation rule and a watermark (placeholder) text. Both
 * fields flow three ways: createJSONConfig adds them to the parent's web config, writeXML saves
 * them as child tags after the parent's, and readXML picks them back up one child node at a time
 * as the reader visits them. equals compares both fields, and clone copies the rule so that copies
 * don't share it.
 */
package com.fr.form.ui;

import com.fr.form.ui.reg.NoneReg;
import com.fr.form.ui.reg.RegExp;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 文本框, 可以用正则表达式校验输入.
 */
public class TextEditor extends FieldEditor {

    /**
     * Starts as the no-check rule, and setRegex maps null back to it. As a result,
     * createJSONConfig and clone call it without a null test.
     */
    private RegExp regex = new NoneReg();
    private String waterMark;

    @Override
    public String getXType() {
        return "text";
    }

    public RegExp getRegex() {
        return regex;
    }

    public void setRegex(RegExp regex) {
        this.regex = regex == null ? new NoneReg() : regex;
    }

    public String getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        // The rule adds a "regex" key only when it has expression text, so the default no-check
        // rule adds nothing.
        regex.mixinJSON(jo);
        if (waterMark != null) {
            jo.put("watermark", waterMark);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Reading happens once per child node, so each branch handles just the tag the reader
            // is on now.
            if (RegExp.XML_TAG.equals(tagName)) {
                this.regex = WidgetXmlUtils.readXMLReg(reader);
            } else if ("WaterMark".equals(tagName)) {
                this.waterMark = reader.getElementValue();
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The no-check rule is not written. A file without a reg tag therefore reads back with the
        // default rule, and the result is the same.
        if (!(regex instanceof NoneReg)) {
            writer.startTAG(RegExp.XML_TAG).classAttr(regex.getClass());
            regex.writeXML(writer);
            writer.end();
        }
        if (waterMark != null) {
            writer.startTAG("WaterMark").textNode(waterMark).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TextEditor && super.equals(obj)
                && ComparatorUtils.equals(regex, ((TextEditor) obj).regex)
                && ComparatorUtils.equals(waterMark, ((TextEditor) obj).waterMark);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TextEditor cloned = (TextEditor) super.clone();
        // The rule is copied so that changing the clone's rule leaves this editor alone. The
        // watermark is a String and can be shared.
        cloned.regex = (RegExp) regex.clone();
        return cloned;
    }
}
