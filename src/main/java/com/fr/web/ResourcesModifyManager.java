/*
 * Keeps one process-wide timestamp of the last change to embedded resources, which starts at class
 * load; callers mark a change with updateEmbTime.
 */
package com.fr.web;

/**
 * When the embedded resources (scripts, styles) last changed.
 */
public class ResourcesModifyManager {

    private static final ResourcesModifyManager INSTANCE = new ResourcesModifyManager();

    /**
     * volatile, so a time set by one thread is seen by readers on other threads without locking.
     */
    private volatile long embTime = System.currentTimeMillis();

    private ResourcesModifyManager() {
    }

    public static ResourcesModifyManager getInstance() {
        return INSTANCE;
    }

    public void updateEmbTime() {
        embTime = System.currentTimeMillis();
    }

    public long getEmbTime() {
        return embTime;
    }
}
