package com.fr.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data URLs of the images each session's pages have shown, by session ID.
 */
public class ImageDataUrlCacheManager {

    private static final ImageDataUrlCacheManager INSTANCE = new ImageDataUrlCacheManager();

    /**
     * Session ID to that session's image map; a concurrent map, as requests of many sessions use
     * it at once.
     */
    private final Map<String, Map<String, String>> imageUrlMaps = new ConcurrentHashMap<String, Map<String, String>>();

    private ImageDataUrlCacheManager() {
    }

    public static ImageDataUrlCacheManager getInstance() {
        return INSTANCE;
    }

    public void clearImageUrlMapBySessionID(String sessionID) {
        // ConcurrentHashMap throws NullPointerException on a null key, hence this check.
        if (sessionID != null) {
            imageUrlMaps.remove(sessionID);
        }
    }
}
