package com.fr.web.cache;

import com.fr.web.ResourcesModifyManager;

/**
 * The time that answers to resource requests last changed, for the browser's If-Modified-Since.
 */
public class ResourceModify {

    private static final ResourceModify INSTANCE = new ResourceModify();

    private ResourceModify() {
    }

    public static ResourceModify getInstance() {
        return INSTANCE;
    }

    /** In whole seconds, as HTTP dates carry no milliseconds. */
    public long getLastModifyTime() {
        // Drops the milliseconds: 1234567 becomes 1234000.
        return ResourcesModifyManager.getInstance().getEmbTime() / 1000 * 1000;
    }
}
