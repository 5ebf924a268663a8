// Stand-in for the maker's stable library (com.fr.stable.web.SessionProvider): written from this project's callers.
package com.fr.stable.web;

import com.fr.stable.script.CalculatorKey;

import java.util.Map;

/** A web session on a template. */
public interface SessionProvider {

    /** The calculator attribute under which the session is kept. */
    CalculatorKey KEY = CalculatorKey.createKey("SESSION_PROVIDER");

    String getSessionID();

    String getRelativePath();

    String getWebTitle();

    WebContextProvider getWebContext();

    /** The session's print state. */
    PrintContext getPrintContext();

    Object getParameterValue(String name);

    Map<String, Object> getOriginalParameterMap();

    Object getAttribute(String key);

    void setAttribute(String key, Object value);
}
