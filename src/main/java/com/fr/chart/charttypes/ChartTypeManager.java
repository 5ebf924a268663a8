package com.fr.chart.charttypes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chart types the browser can draw: for each plot ID the name of the JavaScript object that
 * draws it and the scripts and styles it needs. Built-in plots are drawn by FineChart with no
 * extra resources; other types are registered by the module that brings them.
 */
public class ChartTypeManager {

    private static final String DEFAULT_WRAPPER = "FineChart";
    private static final ChartTypeManager INSTANCE = new ChartTypeManager();

    /**
     * ConcurrentHashMap allows registering and looking up from different threads. It rejects null
     * keys and values, so register needs a non-null plotID and wrapperName.
     */
    private final Map<String, String> wrapperNames = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> requiredJS = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String[]> requiredCss = new ConcurrentHashMap<String, String[]>();

    private ChartTypeManager() {
    }

    /**
     * @return the manager
     */
    public static ChartTypeManager getInstanceWithCheck() {
        // Returns the one shared instance.
        return INSTANCE;
    }

    /**
     * Registers how the browser draws a chart type.
     */
    public void register(String plotID, String wrapperName, String[] js, String[] css) {
        wrapperNames.put(plotID, wrapperName);
        // Arrays are copied on the way in and on the way out, so callers cannot change the
        // registered resources. Null means none.
        requiredJS.put(plotID, js == null ? new String[0] : js.clone());
        requiredCss.put(plotID, css == null ? new String[0] : css.clone());
    }

    public String getWrapperName(String plotID) {
        String name = plotID == null ? null : wrapperNames.get(plotID);
        // Unregistered or null plot IDs fall back to FineChart with no extra resources.
        return name == null ? DEFAULT_WRAPPER : name;
    }

    public String[] getRequiredJS(String plotID) {
        String[] js = plotID == null ? null : requiredJS.get(plotID);
        return js == null ? new String[0] : js.clone();
    }

    public String[] getRequiredCss(String plotID) {
        String[] css = plotID == null ? null : requiredCss.get(plotID);
        return css == null ? new String[0] : css.clone();
    }
}
