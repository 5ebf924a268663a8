package com.fr.web.session;

import com.fr.stable.web.referrer.SessionReferrer;

/**
 * The referrer of the session that the current thread is building or serving.
 */
public class SessionReferrerContext {

    private static final ThreadLocal<SessionReferrer> REFERRER = new ThreadLocal<SessionReferrer>();

    private SessionReferrerContext() {
    }

    public static void setSessionReferrer(SessionReferrer referrer) {
        REFERRER.set(referrer);
    }

    public static SessionReferrer getSessionReferrer() {
        return REFERRER.get();
    }

    /**
     * Removes the entry rather than setting null, so the thread holds nothing afterwards.
     */
    public static void clear() {
        REFERRER.remove();
    }
}
