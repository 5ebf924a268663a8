// Plain stand-in for the decision platform (there is no sign-in here): web helpers: the system settings sent to pages (no web socket server here) and
// the client's address.
package com.fr.decision.webservice.utils;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

public class WebServiceUtils {

    private WebServiceUtils() {
    }

    /**
     * The settings a page needs; "webSocket" is empty because no web socket server runs.
     */
    public static Map<String, Object> createSystemConfig() {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("webSocket", new HashMap<String, Object>());
        return config;
    }

    /**
     * The client's address, taken from X-Forwarded-For when a proxy set it.
     */
    public static String getIpInfoFromRequest(HttpServletRequest req) {
        String forwarded = req.getHeader("X-Forwarded-For");
        if (forwarded != null && forwarded.trim().length() > 0) {
            return forwarded.split(",")[0].trim();
        }
        return req.getRemoteAddr();
    }
}
