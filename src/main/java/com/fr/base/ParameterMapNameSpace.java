/*
 * Resolves variable names against a map of parameters during formula evaluation. Both factories
 * fill one case-insensitive sorted map and skip null keys or names. getVariable strips a leading
 * $, looks the name up, and evaluates a formula value with the given calculator.
 */
package com.fr.base;

import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A name space over a map of parameters: "$name" and "name" (case ignored) give the value; a
 * formula value is evaluated when it is looked up.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    /**
     * Case-insensitive ordering makes "Area", "AREA" and "$area" reach the same entry. Two keys
     * that differ only in case collapse into one entry, and the later value wins.
     */
    private final Map<String, Object> parameterMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    private ParameterMapNameSpace(Map map) {
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getKey() != null) {
                    // A key of any type is stored under its toString text.
                    parameterMap.put(e.getKey().toString(), e.getValue());
                }
            }
        }
    }

    public static ParameterMapNameSpace create(Map map) {
        return new ParameterMapNameSpace(map);
    }

    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        ParameterMapNameSpace ns = new ParameterMapNameSpace(null);
        if (parameters != null) {
            for (ParameterProvider p : parameters) {
                if (p != null && p.getName() != null) {
                    ns.parameterMap.put(p.getName(), p.getValue());
                }
            }
        }
        return ns;
    }

    public Map<String, Object> getParameterMap() {
        return parameterMap;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        // Null names and cell references are not resolved here and return null.
        if (name == null || name instanceof ColumnRow) {
            return null;
        }
        String s = name.toString();
        if (s.startsWith("$")) {
            s = s.substring(1);
        }
        Object value = parameterMap.get(s);
        // Without a calculator, the formula object itself is returned. If evaluation fails, the
        // unevaluated formula is returned instead of the error.
        if (value instanceof FormulaProvider && calculator != null) {
            try {
                return calculator.eval((FormulaProvider) value);
            } catch (UtilEvalError e) {
                return value;
            }
        }
        return value;
    }
}
