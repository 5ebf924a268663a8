// Plain stand-in for the decision platform (there is no sign-in here): where a login token is read from. Only the cookie is used here.
package com.fr.decision.webservice.v10.login;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public enum TokenResource {
    COOKIE;

    public static final String TOKEN_NAME = "fine_auth_token";

    /**
     * The token of the request, or null when it carries none.
     */
    public String getToken(HttpServletRequest req) {
        Cookie[] cookies = req == null ? null : req.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (TOKEN_NAME.equals(c.getName())) {
                    return c.getValue();
                }
            }
        }
        return null;
    }
}
