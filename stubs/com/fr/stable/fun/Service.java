// Stand-in for the maker's stable library (com.fr.stable.fun.Service): written from this project's callers.
package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Answers the requests whose op is actionOP(). */
public interface Service {

    String actionOP();

    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
