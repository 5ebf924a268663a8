/*
 * Base for scripts that carry parameters: subclasses supply the script text through actionJS, and
 * the parameters become a JSON object of evaluated values. Formulas are evaluated in a fresh
 * calculator that can read the extra map filled by addParameterMap, and a result already stored on
 * a formula is reused. The parameter array is read from and written to XML, compared in equals and
 * hashCode, and copied in clone.
 */
package com.fr.js;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The common part of scripts: the parameters, the extra parameter map that their formulas read,
 * and the recalculate flag. Subclasses write the script itself in actionJS.
 */
public abstract class AbstractJavaScript implements JavaScript {

    /**
     * Calculator attribute: Boolean.TRUE when the scripts written in this calculation must make the
     * page recalculate.
     */
    public static final CalculatorKey RECALCULATE_TAG = CalculatorKey.createKey("$RECALCULATE_TAG");

    /**
     * Shared empty array, used so that parameters is not null after setParameters.
     */
    private static final ParameterProvider[] EMPTY = new ParameterProvider[0];

    protected ParameterProvider[] parameters = EMPTY;
    /**
     * Filled by addParameterMap; clone gives the copy its own map.
     */
    protected Map<String, Object> paraMap = new HashMap<String, Object>();
    protected boolean shouldRecalculate = false;

    protected abstract String actionJS(Repository repository);

    public String createJS(Repository repository) {
        String js = actionJS(repository);
        // A null script becomes an empty string, so the result is never null.
        return js == null ? StringUtils.EMPTY : js;
    }

    public JSONObject createJSONObject(Repository repository) throws JSONException {
        JSONObject jo = JSONObject.create();
        JSONObject para = JSONObject.create();
        Map<String, Object> values = evalParameters();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            para.put(entry.getKey(), entry.getValue());
        }
        // The evaluated values sit under the single key "para"; subclasses such as Hyperlink add
        // their own keys beside it.
        jo.put("para", para);
        return jo;
    }

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters == null ? EMPTY : parameters;
    }

    /**
     * The own parameters followed by the extra ones (such as a dialog title formula).
     */
    public ParameterProvider[] getParameterizedConfig() {
        ParameterProvider[] extra = getExtraParameterizedConfig();
        if (extra == null || extra.length == 0) {
            // With no extras the own array itself is returned, not a copy.
            return getParameters();
        }
        // Own parameters come first, then extras: 2 own and 1 extra give an array of 3 with the
        // extra at index 2.
        ParameterProvider[] all = new ParameterProvider[parameters.length + extra.length];
        System.arraycopy(parameters, 0, all, 0, parameters.length);
        System.arraycopy(extra, 0, all, parameters.length, extra.length);
        return all;
    }

    /**
     * Parameters beyond the script's own that hold formulas to evaluate per cell; none here.
     */
    public ParameterProvider[] getExtraParameterizedConfig() {
        return EMPTY;
    }

    public void addParameterMap(Map map) {
        if (map != null) {
            for (Object key : map.keySet()) {
                // Keys are stored as strings via String.valueOf, so a null key becomes "null" and
                // a later equal key overwrites an earlier value.
                paraMap.put(String.valueOf(key), map.get(key));
            }
        }
    }

    public void setShouldRecalculate(boolean shouldRecalculate) {
        this.shouldRecalculate = shouldRecalculate;
    }

    public boolean isShouldRecalculate() {
        return shouldRecalculate;
    }

    public void renderContent(Calculator calculator) {
        // plain scripts have no formulas in their content
    }

    /**
     * The parameter values by name: formulas are evaluated (with the extra parameter map as
     * variables), a formula already evaluated for the cell gives its result.
     */
    protected Map<String, Object> evalParameters() {
        // The linked map keeps the order of the parameter array; a repeated name keeps the
        // position of its first occurrence but the value of the last.
        Map<String, Object> values = new java.util.LinkedHashMap<String, Object>();
        Calculator c = Calculator.createCalculator();
        if (!paraMap.isEmpty()) {
            // The namespace is pushed only when there are extra values to read.
            c.pushNameSpace(ParameterMapNameSpace.create(paraMap));
        }
        for (ParameterProvider p : parameters) {
            // Null entries and entries without a name are skipped, since the map is keyed by name.
            if (p == null || p.getName() == null) {
                continue;
            }
            Object value = p.getValue();
            if (value instanceof BaseFormula) {
                BaseFormula formula = (BaseFormula) value;
                Object result = formula.getResult();
                if (result == null) {
                    try {
                        // On an evaluation error the error is logged and the parameter's value
                        // becomes null rather than the formula.
                        result = formula.evalValue(c);
                    } catch (UtilEvalError e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
                value = result;
            }
            values.put(p.getName(), value);
        }
        return values;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "Parameters")) {
            ParameterProvider[] ps = StableXMLUtils.readParameters(reader);
            setParameters(ps);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no parameters nothing is written, and readXML then leaves the empty default.
        if (parameters.length > 0) {
            StableXMLUtils.writeParameters(writer, parameters);
        }
    }

    public boolean equals(Object ob) {
        // Only the parameters take part: the extra map and the recalculate flag are ignored, and
        // hashCode matches by hashing the same array.
        return ob instanceof AbstractJavaScript
                && Arrays.equals(parameters, ((AbstractJavaScript) ob).parameters);
    }

    public int hashCode() {
        return Arrays.hashCode(parameters);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractJavaScript js = (AbstractJavaScript) super.clone();
        js.parameters = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            ParameterProvider p = parameters[i];
            // Parameter instances are cloned; other providers are shared between the original and
            // the copy.
            js.parameters[i] = p instanceof Parameter ? (ParameterProvider) ((Parameter) p).clone() : p;
        }
        // The extra map is copied so puts on the clone do not reach the original; its values are
        // still shared.
        js.paraMap = new HashMap<String, Object>(paraMap);
        return js;
    }
}
