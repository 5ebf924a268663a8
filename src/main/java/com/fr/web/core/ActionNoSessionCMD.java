package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A receiver of one cmd that needs no session. Subclasses answer either form of actionCMD;
 * each form hands on to the other, so a dispatcher may call whichever it has the values for.
 */
public abstract class ActionNoSessionCMD implements RequestCMDReceiver {

    public abstract String getCMD();

    /**
     * Each form calls the other, so a subclass must override at least one, or the calls recurse
     * until StackOverflowError.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The sessionID parameter, null when the request has none.
        actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, WebActionsDispatcher.SESSION_ID));
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        actionCMD(req, res);
    }
}
