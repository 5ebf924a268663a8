package com.fr.web.core;

import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.session.SessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sessions of the reports and forms that browsers have open, by session ID.
 */
public class SessionPoolManager {

    private static final Map<String, SessionProvider> POOL = new ConcurrentHashMap<String, SessionProvider>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionPoolManager() {
    }

    /**
     * Creates the weblet's session for this request under a new ID and keeps it in the pool;
     * null when the weblet makes none.
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        // Masking the sign bit keeps the ID non-negative, from 0 to Long.MAX_VALUE, so it is at
        // most 19 digits.
        String sessionID = String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
        // The weblet builds the session under the ID chosen here; it is pooled only if this
        // returns non-null.
        SessionProvider session = weblet.createSessionIDInfor(req, sessionID, WebUtils.parameters4SessionIDInfor(req));
        if (session == null) {
            return null;
        }
        if (session instanceof SessionIDInfo) {
            // The cast expects the context of every SessionIDInfo to be a WebContext; any other
            // type throws ClassCastException.
            WebContext context = (WebContext) ((SessionIDInfo) session).getWebContext();
            if (context != null) {
                // Address and user are recorded once, when the session is created.
                context.setAddress(req.getRemoteAddr());
                context.setUserName(req.getRemoteUser());
            }
        }
        POOL.put(sessionID, session);
        return sessionID;
    }

    /**
     * Makes sure the browser has an HTTP session before a weblet opens a report session in it.
     */
    public static void generateSessionID_checkPromptRegisted(HttpServletRequest req, HttpServletResponse res) {
        // Creates the HTTP session only if there is none; the response is not touched.
        req.getSession(true);
    }

    /**
     * The request's session ID when the pool holds it, else the ID of a new session of the
     * template the request names; null when it names none.
     */
    public static String getOrGenerateSessionIDWithCheckRegister(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, WebActionsDispatcher.SESSION_ID);
        // An empty or unknown ID does not fail; it falls through and opens a new session.
        if (StringUtils.isNotEmpty(sessionID) && hasSessionID(sessionID)) {
            return sessionID;
        }
        Weblet weblet = ReportDispatcher.createWeblet(req, res);
        return weblet == null ? null : generateSessionID(req, res, weblet);
    }

    public static boolean hasSessionID(String sessionID) {
        return sessionID != null && POOL.containsKey(sessionID);
    }

    /**
     * The session of that ID when it is of the asked type, else null.
     */
    public static <T> T getSessionIDInfor(String sessionID, Class<T> type) {
        if (sessionID == null) {
            return null;
        }
        SessionProvider session = POOL.get(sessionID);
        // isInstance is false for null, so a missing ID and a wrong type both give null.
        if (!type.isInstance(session)) {
            return null;
        }
        if (session instanceof SessionIDInfo) {
            ((SessionIDInfo) session).updateTime();
        }
        return type.cast(session);
    }
}
