/*
 * Number field built on TextEditor that can limit decimals and negatives. It sends both flags to
 * the page, saves them in a NumberAttr tag, and converts submitted text to a number.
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
 * 数字框: 可以限制小数和负数.
 */
public class NumberEditor extends TextEditor {

    private boolean allowDecimals = true;
    private boolean allowNegative = true;

    @Override
    public String getXType() {
        return "number";
    }

    public boolean isAllowDecimals() {
        return allowDecimals;
    }

    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    @Override
    public Object dealWithPresentableValue(String value) throws Exception {
        // Null, empty or whitespace-only text is returned unchanged rather than parsed.
        if (value == null || value.trim().length() == 0) {
            return value;
        }
        // Trimmed text becomes a Double when decimals are allowed, else a Long. For example, "
        // 12.5 " gives 12.5, while with decimals off "12.5" throws NumberFormatException.
        return allowDecimals ? (Object) Double.valueOf(value.trim()) : (Object) Long.valueOf(value.trim());
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        // Both flags are always sent, even at their true defaults.
        jo.put("allowDecimals", allowDecimals);
        jo.put("allowNegative", allowNegative);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "NumberAttr".equals(reader.getTagName())) {
            // Missing attributes restore true, the field defaults.
            this.allowDecimals = reader.getAttrAsBoolean("allowDecimals", true);
            this.allowNegative = reader.getAttrAsBoolean("allowNegative", true);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("NumberAttr").attr("allowDecimals", allowDecimals).attr("allowNegative", allowNegative).end();
    }
}
