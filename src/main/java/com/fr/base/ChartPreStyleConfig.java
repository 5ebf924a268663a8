package com.fr.base;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chart colour schemes defined on the server (name to ChartColorMatching, in order) and the
 * one in use.
 */
public class ChartPreStyleConfig {

    private static final ChartPreStyleConfig INSTANCE = new ChartPreStyleConfig();

    /**
     * LinkedHashMap keeps names in the order they were added, and names() iterates in that order.
     */
    private final Map<String, Object> preStyles = new LinkedHashMap<String, Object>();
    private String currentStyle = "";

    private ChartPreStyleConfig() {
    }

    public static ChartPreStyleConfig getInstance() {
        return INSTANCE;
    }

    public String getCurrentStyle() {
        return currentStyle;
    }

    public Object getPreStyle(String name) {
        // A null name returns null without a lookup, so it can never match an entry stored under a
        // null key.
        return name == null ? null : preStyles.get(name);
    }

    public boolean containsName(String name) {
        // A null name is never contained.
        return name != null && preStyles.containsKey(name);
    }

    public Iterator<String> names() {
        return preStyles.keySet().iterator();
    }
}
