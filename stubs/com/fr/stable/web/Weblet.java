// Stand-in for the maker's stable library (com.fr.stable.web.Weblet): written from this project's callers.
package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/** One template served on the web: it makes its session and answers the request. */
public interface Weblet {

    SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map<String, Object> parameterMap) throws Exception;

    boolean isSessionOccupy();

    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
