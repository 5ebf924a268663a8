// Stand-in for the maker's stable library (com.fr.stable.BaseSessionFilterParameterManager): written from this project's callers.
package com.fr.stable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The request parameters that are not kept as parameters of a session (the engine's own ones). */
public class BaseSessionFilterParameterManager {

    private static final Set<String> FILTERED = Collections.synchronizedSet(new LinkedHashSet<String>());

    private BaseSessionFilterParameterManager() {
    }

    public static void putFilterParameters(String[] names) {
        if (names != null) {
            for (String n : names) {
                if (n != null) {
                    FILTERED.add(n);
                }
            }
        }
    }

    public static String[] getFilterParameters() {
        synchronized (FILTERED) {
            return FILTERED.toArray(new String[FILTERED.size()]);
        }
    }
}
