package com.fr.web.core;

import com.fr.stable.StringUtils;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request on to the receiver whose getCMD() matches the request's cmd (case ignored).
 */
public class WebActionsDispatcher {

    public static final String CMD = "cmd";
    public static final String SESSION_ID = "sessionID";

    private WebActionsDispatcher() {
    }

    /**
     * Answers the cmd of the request with the matching receiver, for the given session.
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        RequestCMDReceiver[] receivers) throws Exception {
        // cmd comes from the request, so a request without one ends in noReceiver.
        dealForActionCMD(req, res, sessionID, receivers, WebUtils.getHTTPRequestParameter(req, CMD));
    }

    /**
     * Answers the given cmd with the matching receiver, for the given session.
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        RequestCMDReceiver[] receivers, String cmd) throws Exception {
        RequestCMDReceiver receiver = findReceiver(receivers, cmd);
        if (receiver == null) {
            noReceiver(req, res, cmd);
            return;
        }
        receiver.actionCMD(req, res, sessionID);
    }

    /**
     * Like dealForActionCMD, but a request whose cmd is missing or names no receiver is answered
     * by the receiver of defaultCmd.
     */
    public static void dealForActionDefaultCmd(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                               RequestCMDReceiver[] receivers, String defaultCmd) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, CMD);
        // An unknown cmd is replaced without an error, so a misspelled cmd gets the default's
        // answer.
        if (findReceiver(receivers, cmd) == null) {
            cmd = defaultCmd;
        }
        // If defaultCmd matches no receiver either, the error message names defaultCmd and not the
        // request's cmd.
        dealForActionCMD(req, res, sessionID, receivers, cmd);
    }

    /**
     * Answers the cmd of the request with the matching session-less action.
     */
    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res,
                                                   ActionNoSessionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, CMD);
        // The match is taken from the actions array itself, so the cast always holds.
        ActionNoSessionCMD action = (ActionNoSessionCMD) findReceiver(actions, cmd);
        if (action == null) {
            noReceiver(req, res, cmd);
            return;
        }
        action.actionCMD(req, res);
    }

    private static RequestCMDReceiver findReceiver(RequestCMDReceiver[] receivers, String cmd) {
        // A null array or an empty cmd matches nothing.
        if (receivers == null || StringUtils.isEmpty(cmd)) {
            return null;
        }
        for (RequestCMDReceiver receiver : receivers) {
            // Null slots are skipped; when two receivers share a cmd, case ignored, the first in
            // array order wins.
            if (receiver != null && cmd.equalsIgnoreCase(receiver.getCMD())) {
                return receiver;
            }
        }
        return null;
    }

    private static void noReceiver(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {
        // The op is read again here only for the error message.
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        ErrorHandlerHelper.getErrorHandler().error(req, res, "op: \"" + op + "\", cmd: \"" + cmd + "\" has no receiver.");
    }
}
