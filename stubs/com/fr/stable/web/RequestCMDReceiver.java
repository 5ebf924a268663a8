// Stand-in for the maker's stable library (com.fr.stable.web.RequestCMDReceiver): written from this project's callers.
package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Answers one cmd of a request. */
public interface RequestCMDReceiver {

    String getCMD();

    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
