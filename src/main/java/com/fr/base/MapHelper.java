package com.fr.base;

/**
 * A registry of map definitions by name.
 */
public interface MapHelper {

    /**
     * The result is typed Object; callers must know what the registry holds.
     */
    Object getMapAttr(String mapName);

    String[] mapAllNames();
}
