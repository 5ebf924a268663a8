package com.fr.web.utils;

import com.fr.web.session.SessionLocalManager;
import com.fr.web.session.SessionReferrerContext;

/**
 * Clears what a request left on its thread, so the next request served by the pooled thread
 * starts clean.
 */
public class ThreadLocalUtils {

    private ThreadLocalUtils() {
    }

    /**
     * Call this when a request ends; it removes both the session and the referrer from the thread.
     */
    public static void clear() {
        SessionLocalManager.releaseSession();
        SessionReferrerContext.clear();
    }
}
