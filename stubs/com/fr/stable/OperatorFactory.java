// Stand-in for the maker's stable library (com.fr.stable.OperatorFactory): written from this project's callers.
package com.fr.stable;

import com.fr.report.stable.fun.OperatorGenerator;
import com.fr.report.stable.fun.SpecificOperator;
import com.fr.script.Calculator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The cell operators of the calculation kinds, made by the generators the modules register. */
public class OperatorFactory {

    private static final Map<OperatorType, OperatorGenerator> GENERATORS = new ConcurrentHashMap<OperatorType, OperatorGenerator>();

    private OperatorFactory() {
    }

    public static void register(OperatorGenerator generator) {
        if (generator != null && generator.getType() != null) {
            GENERATORS.put(generator.getType(), generator);
        }
    }

    /** The operator of the common kind for the calculator, or null when no generator of it is registered. */
    public static SpecificOperator generate(Calculator calculator) {
        return generate(OperatorType.COMMON, calculator);
    }

    public static SpecificOperator generate(OperatorType type, Calculator calculator) {
        OperatorGenerator generator = GENERATORS.get(type);
        return generator == null ? null : generator.generate(calculator);
    }
}
