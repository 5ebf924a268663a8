package com.fr.page.web;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManagerProvider;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.actions.MailContentRenderer;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Composes the mail that carries the report of a session and writes it as JSON: the sender from
 * the mail settings, the to, cc, subject and body of the request, and the report's pages as HTML.
 */
public class EmailDealWithAction extends ActionNoSessionCMD {

    /**
     * Each parameter goes into the mail under its own name. A missing one becomes an empty string.
     */
    private static final String[] MAIL_PARAMETERS = {"to", "cc", "subject", "body"};

    public String getCMD() {
        return "email_deal_with";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject mail = createMail(req, sessionID);
        // Null means no session, so the error handler answers instead of JSON.
        if (mail == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Sessiontime out");
            return;
        }
        WebUtils.printAsJSON(res, mail);
    }

    /**
     * The mail as JSON, or null when the session is missing or expired.
     */
    static JSONObject createMail(HttpServletRequest req, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (sessionIDInfo == null) {
            return null;
        }
        EmailManagerProvider emailManager = ConfigManager.getProviderInstance().getEmailManager();
        JSONObject mail = JSONObject.create();
        // Without an email manager the sender is empty. EmailSentAction reads that as no mail
        // server.
        mail.put("from", emailManager == null ? StringUtils.EMPTY : emailManager.getFromEmailAddress());
        for (String name : MAIL_PARAMETERS) {
            String value = WebUtils.getHTTPRequestParameter(req, name);
            mail.put(name, value == null ? StringUtils.EMPTY : value);
        }
        // The body HTML is rendered from the session's report after the request fields are copied.
        mail.put("content", MailContentRenderer.getInstance().generateMailTag(req, sessionIDInfo).toHtml());
        return mail;
    }
}
