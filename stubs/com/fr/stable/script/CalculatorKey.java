// Stand-in for the maker's stable library (com.fr.stable.script.CalculatorKey): written from this project's callers.
package com.fr.stable.script;

/** A key of a calculator attribute; two keys are the same key when they have the same name. */
public final class CalculatorKey implements java.io.Serializable {

    private final String name;

    private CalculatorKey(String name) {
        this.name = name;
    }

    public static CalculatorKey createKey(String name) {
        return new CalculatorKey(name);
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof CalculatorKey && ((CalculatorKey) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
