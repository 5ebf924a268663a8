/*
 * Keeps a single shared, insertion-ordered registry of map definitions by name and answers lookups
 * from it. Every access is synchronized on that one instance.
 */
package com.fr.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bitmap maps known to the server, by name.
 */
public class MapXMLHelper implements MapHelper {

    private static final MapXMLHelper INSTANCE = new MapXMLHelper();

    private final Map<String, Object> maps = new LinkedHashMap<String, Object>();

    private MapXMLHelper() {
    }

    public static MapXMLHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A null name returns null without reaching the map.
     */
    public synchronized Object getMapAttr(String mapName) {
        return mapName == null ? null : maps.get(mapName);
    }

    public synchronized String[] mapAllNames() {
        return maps.keySet().toArray(new String[maps.size()]);
    }
}
