// Stand-in for the maker's stable library (com.fr.stable.script.CalculatorProviderContext): written from this project's callers.
package com.fr.stable.script;

/** Holds the value converter the engine registers at start. */
public class CalculatorProviderContext {

    private static ValueConverter valueConverter = new ValueConverter() {
        public Object result2Value(Object result) {
            return result;
        }
    };

    private CalculatorProviderContext() {
    }

    public static ValueConverter getValueConverter() {
        return valueConverter;
    }

    public static void setValueConverter(ValueConverter converter) {
        if (converter != null) {
            valueConverter = converter;
        }
    }
}
