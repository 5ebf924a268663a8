/*
 * Adds to a list one parameter for each "$name" dependence of a condition that the list lacks,
 * comparing names without case.
 */
package com.fr.report.core.cell;

import com.fr.base.Parameter;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;

import java.util.List;

/**
 * Collects the parameters a condition reads (its dependences written as "$name").
 */
final class ParameterCollector {

    private ParameterCollector() {
    }

    static void collect(Object condition, List<Parameter> list) {
        // No list, or a condition that cannot report dependences, adds nothing.
        if (list == null || !(condition instanceof DependenceProvider)) {
            return;
        }
        // The dependences are read with a fresh calculator.
        String[] names = ((DependenceProvider) condition).dependence(Calculator.createCalculator());
        if (names == null) {
            return;
        }
        for (String name : names) {
            // Names without a leading "$", or with nothing after it, are skipped.
            if (name == null || !name.startsWith("$") || name.length() < 2) {
                continue;
            }
            String parameterName = name.substring(1);
            boolean known = false;
            for (Parameter p : list) {
                if (parameterName.equalsIgnoreCase(p.getName())) {
                    known = true;
                    break;
                }
            }
            // Example: dependences "$Area", "A1", "$area" on an empty list add only "Area"; "A1"
            // lacks the "$", and "$area" matches the just added "Area" ignoring case.
            if (!known) {
                list.add(new Parameter(parameterName));
            }
        }
    }
}
