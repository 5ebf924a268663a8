/*
 * Checks the session pool of SessionPoolManager and the browser detection of Browser. A session is
 * created through a Weblet: RecordingWeblet keeps the parameters the pool opens it with and the
 * SessionProvider it returns, so the test can compare what the pool stores with what the weblet
 * made. userAgent builds a request that answers only the User-Agent header, which is all that
 * Browser.resolve is given here.
 */
package com.fr.web;

import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.session.SessionIDInfo;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static com.fr.web.HttpDoubles.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The session pool every session-bound cmd rests on, and the browser rules the page writers
 * follow.
 */
public class SessionRulesTest {

    /** Makes a session that remembers the parameters it was opened with. */
    private static final class RecordingWeblet implements Weblet {
        /**
         * This map is filled from the parameter map the pool passes in; the test reads area from
         * it to see that request parameters reach the weblet.
         */
        final Map<String, Object> opened = new HashMap<String, Object>();
        SessionProvider session;

        /**
         * The pool calls this to make the session under the id it chose. The returned proxy
         * answers getSessionID with that id and returns null for every other method.
         */
        public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map<String, Object> parameterMap) {
            opened.putAll(parameterMap);
            // The proxy is kept in session so the test can check with assertSame that the pool
            // stores this very object.
            session = (SessionProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{SessionProvider.class}, (p, m, a) -> "getSessionID".equals(m.getName()) ? sessionID : null);
            return session;
        }

        public boolean isSessionOccupy() {
            return true;
        }

        public void dealWeblet(HttpServletRequest req, HttpServletResponse res) {
        }
    }

    @Test
    public void aSessionIsFoundByItsIDAndTypeOnly() throws Exception {
        RecordingWeblet weblet = new RecordingWeblet();
        // Two requests for the same reportlet get distinct ids; only the first weblet is kept, to
        // inspect its recorded parameters and session.
        String first = SessionPoolManager.generateSessionID(get("reportlet", "a.cpt", "area", "north"), null, weblet);
        String second = SessionPoolManager.generateSessionID(get("reportlet", "a.cpt"), null, new RecordingWeblet());
        assertNotEquals(first, second);
        assertEquals("north", weblet.opened.get("area"));
        assertTrue(SessionPoolManager.hasSessionID(first));
        // A lookup must match both the id and the stored type. The same id asked for as
        // SessionIDInfo gives null, and an unknown id finds nothing; hasSessionID answers false
        // for null.
        assertSame(weblet.session, SessionPoolManager.getSessionIDInfor(first, SessionProvider.class));
        assertNull(SessionPoolManager.getSessionIDInfor(first, SessionIDInfo.class));
        assertNull(SessionPoolManager.getSessionIDInfor("no-such-session", SessionProvider.class));
        assertFalse(SessionPoolManager.hasSessionID(null));
    }

    @Test
    public void oldInternetExplorerGetsTheFallbacks() {
        // MSIE 8.0 with Trident/4.0 counts as low IE: VML is considered and canvas is not
        // supported. The IE 11 string has no MSIE token but is still detected as IE, and canvas is
        // supported.
        Browser ie8 = Browser.resolve(userAgent("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)"));
        Browser ie11 = Browser.resolve(userAgent("Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0) like Gecko"));
        Browser chrome = Browser.resolve(userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"));
        assertTrue(ie8.isIE() && ie8.isLowIEVersion() && ie8.shouldConsiderVML() && !ie8.supportCanvas());
        assertTrue(ie11.isIE() && !ie11.isLowIEVersion() && ie11.supportCanvas());
        assertFalse(chrome.isIE() || chrome.shouldConsiderVML());
        // The version is taken from the Chrome token, 120.0, not from the Mozilla/5.0 or
        // Safari/537.36 tokens in the same string.
        assertEquals("120.0", chrome.getVersion());
    }

    /**
     * Any other method, or any other header name, answers null.
     */
    private static HttpServletRequest userAgent(String agent) {
        return (HttpServletRequest) Proxy.newProxyInstance(SessionRulesTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, a) -> "getHeader".equals(m.getName()) && "User-Agent".equals(a[0]) ? agent : null);
    }
}
