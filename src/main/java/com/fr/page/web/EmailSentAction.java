package com.fr.page.web;

import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the report of a session by e-mail: composes the mail as EmailDealWithAction does and hands
 * it to the mail server of the settings. No mail transport is on the classpath, so the reply tells,
 * from the settings, why nothing was sent.
 */
public class EmailSentAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "email_sent";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject mail = EmailDealWithAction.createMail(req, sessionID);
        // Applies the same missing-session check as EmailDealWithAction.
        if (mail == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Sessiontime out");
            return;
        }
        String from = mail.getString("from");
        JSONObject reply = JSONObject.create();
        // success is always false, because the composed mail is never handed on.
        reply.put("success", false);
        // An empty sender means no mail server is configured. Otherwise the reply names the sender
        // and the receivers.
        reply.put("failinfo", StringUtils.isEmpty(from) ? "No mail server is configured"
                : "No mail transport to send from " + from + " to " + mail.getString("to"));
        WebUtils.printAsJSON(res, reply);
    }
}
