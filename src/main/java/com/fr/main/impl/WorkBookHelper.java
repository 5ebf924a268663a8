package com.fr.main.impl;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.log.FineLoggerFactory;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of a template book: the ones the parameter panel declares, then those of its table
 * data, and the defaults given to a run that does not set them.
 */
public class WorkBookHelper {

    /**
     * Holds static methods only; it is never instantiated.
     */
    private WorkBookHelper() {
    }

    /**
     * Puts the default value of every declared parameter the map does not hold (a formula default
     * is evaluated with the values already in the map).
     */
    public static void apply4Parameters(Map parameterMap, ReportParameterAttr attr) {
        // Either argument null leaves the map as it is.
        if (parameterMap == null || attr == null) {
            return;
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(com.fr.base.ParameterMapNameSpace.create(parameterMap));
        for (Parameter p : attr.getParameters()) {
            // A name the map already holds is kept even when it maps to null, so a run's own
            // values beat the defaults.
            if (p == null || p.getName() == null || parameterMap.containsKey(p.getName())) {
                continue;
            }
            Object value = p.getValue();
            if (value instanceof BaseFormula) {
                try {
                    // A formula default is evaluated against the values in the map.
                    value = ((BaseFormula) value).evalValue(calculator);
                } catch (UtilEvalError e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    // A default that fails to evaluate is logged and left out of the map, and the
                    // remaining parameters still get theirs.
                    continue;
                }
            }
            // A plain default is put as given, null included.
            parameterMap.put(p.getName(), value);
        }
    }

    /**
     * The declared parameters, then the parameters of the table data that are not declared, each
     * name once.
     */
    public static Parameter[] getParameters(ReportParameterAttr attr, List tableDataList) {
        // Insertion order puts declared parameters first. A put on an existing key keeps the first
        // position but stores the later object, so among declared parameters with the same name
        // the last one wins.
        Map<String, Parameter> map = new LinkedHashMap<String, Parameter>();
        if (attr != null) {
            for (Parameter p : attr.getParameters()) {
                map.put(p.getName(), p);
            }
        }
        if (tableDataList != null) {
            Calculator calculator = Calculator.createCalculator();
            for (Object o : tableDataList) {
                // Entries that are not TableData are skipped.
                if (!(o instanceof TableData)) {
                    continue;
                }
                ParameterProvider[] ps = ((TableData) o).getParameters(calculator);
                if (ps == null) {
                    continue;
                }
                for (ParameterProvider p : ps) {
                    // A name already taken, whether declared or from earlier table data, is never
                    // replaced.
                    if (p != null && !map.containsKey(p.getName())) {
                        // Providers that are not Parameters are copied into one by name and value.
                        map.put(p.getName(), p instanceof Parameter ? (Parameter) p : new Parameter(p.getName(), p.getValue()));
                    }
                }
            }
        }
        return new ArrayList<Parameter>(map.values()).toArray(new Parameter[map.size()]);
    }
}
