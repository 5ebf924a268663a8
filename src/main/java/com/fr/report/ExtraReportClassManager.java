package com.fr.report;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extensions plug-ins give the report engine, by their mark: one object for a single
 * extension point, or a set for a point that takes many.
 */
public class ExtraReportClassManager {

    private static final ExtraReportClassManager INSTANCE = new ExtraReportClassManager();

    private final Map<String, Object> singles = new ConcurrentHashMap<String, Object>();
    private final Map<String, Set<Object>> arrays = new ConcurrentHashMap<String, Set<Object>>();

    public static ExtraReportClassManager getInstance() {
        return INSTANCE;
    }

    public void registerSingle(String mark, Object extension) {
        // A later registration under the same mark replaces the earlier one.
        singles.put(mark, extension);
    }

    public void addToArray(String mark, Object extension) {
        Set<Object> set = arrays.get(mark);
        if (set == null) {
            // The set keeps insertion order without duplicates. Adding the same extension twice
            // keeps one entry, at its first position.
            set = Collections.synchronizedSet(new LinkedHashSet<Object>());
            arrays.put(mark, set);
        }
        set.add(extension);
    }

    /**
     * The extension registered for the mark, or null when no plug-in gives one.
     */
    public <T> T getSingle(String mark) {
        // The cast is unchecked, so a wrong T fails only where the caller uses the result.
        return (T) singles.get(mark);
    }

    /**
     * The extensions registered for the mark; empty when none.
     */
    public <T> Set<T> getArray(String mark) {
        Set<Object> set = arrays.get(mark);
        // The caller gets a copy: changing it does not touch the registry, and later additions do
        // not show up in it.
        return set == null ? Collections.<T>emptySet() : (Set<T>) new LinkedHashSet<Object>(set);
    }
}
