/*
 * Base class for text input validation rules, each defined by the regular expression its subclass
 * returns.
 */
package com.fr.form.ui.reg;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 文本控件输入的校验规则.
 */
public abstract class RegExp implements XMLable {

    public static final String XML_TAG = "reg";

    /**
     * 校验用的正则表达式, 没有时为null
     */
    public abstract String toRegText();

    /**
     * 输入的文本是否合法
     */
    public boolean matches(String text) {
        String reg = toRegText();
        // A null rule or null text accepts the input. String.matches needs the whole text to
        // match, so "\\d+" accepts "12" but not "12a".
        return reg == null || text == null || text.matches(reg);
    }

    /**
     * 把规则写到控件的网页端配置里
     */
    public void mixinJSON(JSONObject jo) throws JSONException {
        String reg = toRegText();
        // Without expression text, the config gets no "regex" key.
        if (reg != null) {
            jo.put("regex", reg);
        }
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equality is by exact class only. Fields added by subclasses are not compared here.
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        // Hashes by class, so it stays consistent with the class-only equals.
        return getClass().hashCode();
    }
}
