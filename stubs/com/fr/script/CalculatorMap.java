// Stand-in for the maker's formula library: the parameter map of a calculation; keys are
// looked up without regard to case when there is no exact match.
package com.fr.script;

import com.fr.base.Parameter;

import java.util.HashMap;
import java.util.Map;

public class CalculatorMap<K, V> extends HashMap<K, V> {

    public CalculatorMap() {
        super();
    }

    public static <K, V> CalculatorMap<K, V> createEmptyMap() {
        return new CalculatorMap<>();
    }

    @SuppressWarnings("unchecked")
    public static <K, V> CalculatorMap<K, V> create(Map map) {
        CalculatorMap<K, V> result = new CalculatorMap<>();
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> CalculatorMap<K, V> create(Parameter[] parameters) {
        CalculatorMap<K, V> result = new CalculatorMap<>();
        if (parameters != null) {
            for (Parameter p : parameters) {
                if (p != null && p.getName() != null) {
                    result.put((K) p.getName(), (V) p.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public V get(Object key) {
        V value = super.get(key);
        if (value == null && key instanceof String && !super.containsKey(key)) {
            for (Map.Entry<K, V> entry : entrySet()) {
                if (entry.getKey() instanceof String && ((String) entry.getKey()).equalsIgnoreCase((String) key)) {
                    return entry.getValue();
                }
            }
        }
        return value;
    }

    @Override
    public boolean containsKey(Object key) {
        if (super.containsKey(key)) {
            return true;
        }
        if (key instanceof String) {
            for (K k : keySet()) {
                if (k instanceof String && ((String) k).equalsIgnoreCase((String) key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
