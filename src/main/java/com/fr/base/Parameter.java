/*
 * Models a named value and moves it between Java objects, JSON and XML. parameters2JSONString
 * turns an array into name/value pairs with the values as text, and getParameterFromJson reads one
 * pair back. providers2Parameter turns any ParameterProvider array into Parameters. In XML the
 * name sits in an Attributes child and the value in an object node handled by GeneralXMLTools.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A named value: template parameters, hyperlink parameters, chart label variables.
 */
public class Parameter implements ParameterProvider, XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "Parameter";

    private String name;
    private Object value;

    public Parameter() {
        // The no-argument and name-only constructors give an empty-string name and value rather
        // than null.
        this(StringUtils.EMPTY);
    }

    public Parameter(String name) {
        this(name, StringUtils.EMPTY);
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Parameters as a JSON array of {name, value} objects.
     */
    public static JSONArray parameters2JSONString(Parameter[] parameters) {
        JSONArray ja = new JSONArray();
        if (parameters == null) {
            return ja;
        }
        // A null value is written as an empty string and any other value as its text. So a round
        // trip through getParameterFromJson gives back text, not the original object type.
        for (Parameter p : parameters) {
            JSONObject jo = new JSONObject();
            jo.put("name", p.getName());
            jo.put("value", p.getValue() == null ? StringUtils.EMPTY : Utils.objectToString(p.getValue()));
            ja.put(jo);
        }
        return ja;
    }

    public static Parameter getParameterFromJson(JSONObject jo) throws JSONException {
        return new Parameter(jo.optString("name"), jo.opt("value"));
    }

    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] ps = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider pp = providers[i];
            // A Parameter is reused as the same object. Any other provider is copied into a new
            // Parameter, so edits to the result reach only the reused entries' sources.
            ps[i] = pp instanceof Parameter ? (Parameter) pp : new Parameter(pp.getName(), pp.getValue());
        }
        return ps;
    }

    public void readXML(XMLableReader reader) {
        // The name is accepted both as the element's own attribute and from an Attributes child,
        // so either layout loads. writeXML emits only the child form.
        if (reader.isAttr()) {
            this.name = reader.getAttrAsString("name", StringUtils.EMPTY);
        }
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attributes".equals(tag)) {
                this.name = reader.getAttrAsString("name", StringUtils.EMPTY);
            } else if ("O".equals(tag)) {
                this.value = com.fr.general.xml.GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", name).end();
        com.fr.general.xml.GeneralXMLTools.writeObject(writer, value);
    }

    /**
     * The clone is shallow and shares its value object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Parameter
                && ComparatorUtils.equals(((Parameter) o).name, name)
                && ComparatorUtils.equals(((Parameter) o).value, value);
    }

    public int hashCode() {
        // Hashes by name only. Parameters that are equal share a name, so this stays consistent
        // with equals, which also compares the values.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + "=" + value;
    }
}
