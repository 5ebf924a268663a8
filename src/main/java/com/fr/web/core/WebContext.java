/*
 * Keeps three values fixed at construction (session ID, browser type, title) and two that are set
 * later (address and user name), plus a link to the session it belongs to.
 * SessionPoolManager.generateSessionID fills the address and user from the request once the weblet
 * has made the session. createJSONConfig hands all five values to the page.
 */
package com.fr.web.core;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.WebContextProvider;
import com.fr.web.session.SessionIDInfo;

import java.util.Locale;

/**
 * What a session knows of the browser that opened it: session ID, browser, title, address and user.
 */
public class WebContext implements WebContextProvider {

    private final String sessionID;
    private final String browserType;
    private final String title;
    /**
     * Left unset by the constructor; they stay unset until generateSessionID copies the request's
     * remote address and remote user into them.
     */
    private String address;
    private String userName;
    private SessionIDInfo session;

    public WebContext(String sessionID, String browserType, String title) {
        this.sessionID = sessionID;
        this.browserType = browserType;
        this.title = title;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getBrowserType() {
        return browserType;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public SessionIDInfo getSession() {
        return session;
    }

    /**
     * Binds the context to its session, which takes the context's session ID.
     */
    public void setSession(SessionIDInfo session) {
        this.session = session;
        // The session must not be null, because its setSessionID is called; afterwards it is given
        // this context's ID.
        session.setSessionID(sessionID);
    }

    /**
     * Chains five puts on jo under the keys sessionID, browser, title, address and username;
     * address and username carry whatever was set last.
     */
    public void createJSONConfig(Locale locale, JSONObject jo) throws JSONException {
        jo.put("sessionID", sessionID).put("browser", browserType).put("title", title)
                .put("address", address).put("username", userName);
    }
}
