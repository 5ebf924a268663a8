/*
 * Turns one formlet request into a pooled session and then a single answer. generateSessionID
 * creates the session and keeps it under a new ID, and getSessionIDInfor reads it back as a
 * FormSessionIDInfor. The answer is chosen in a fixed order: an export when the request has a
 * format parameter, JSON for a client that jsonOutCheck accepts, otherwise an HTML shell page that
 * carries the session ID.
 */
package com.fr.web.core.reserve;

import com.fr.json.JSONObject;
import com.fr.report.web.ReportMainComponent;
import com.fr.stable.CodeUtils;
import com.fr.util.OutletUtils;
import com.fr.web.Browser;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.struct.AtomBuilder;
import com.fr.web.struct.PathGroup;
import com.fr.web.utils.WebUtils;
import com.fr.web.weblet.Formlet;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Opens a form in a new session and answers with its page (or its session as JSON for mobile
 * clients); with a format parameter the form's report block is exported instead. The page loads
 * its content through op=fr_form.
 */
public class FormletDealWith {

    private FormletDealWith() {
    }

    public static void dealWithFormlet(HttpServletRequest req, HttpServletResponse res, Formlet formlet) throws Exception {
        String sessionID = SessionPoolManager.generateSessionID(req, res, formlet);
        // This is null when the formlet made no session (generateSessionID returned null) or when
        // the pooled session is of another type; the response is then left untouched.
        FormSessionIDInfor si = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);
        if (si == null) {
            return;
        }
        // This check comes before the JSON and page branches, so any non-null format value leads
        // to an export, whatever kind of client sent it.
        if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            new ExportECService().dealWithExport(req, res, sessionID, false);
            return;
        }
        if (OutletUtils.jsonOutCheck(req)) {
            JSONObject jo = JSONObject.create();
            jo.put("sessionid", sessionID).put("webTitle", si.getWebTitle());
            WebUtils.printAsJSON(res, jo);
            return;
        }
        AtomBuilder builder = AtomBuilder.create();
        // The style and script paths are resolved for the requesting browser, so the files linked
        // in the page can differ from one browser to another.
        PathGroup paths = builder.buildAssembleFilePath(Browser.resolve(req), ReportMainComponent.KEY);
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"/><title>");
        // The title comes from the session and is HTML-encoded before going into the markup. The
        // session ID is written raw; generateSessionID makes it as the decimal form of a
        // non-negative random long.
        writer.print(CodeUtils.htmlEncode(si.getWebTitle()));
        writer.print("</title>\n");
        writer.print(builder.toHtmlTag(paths.toStylePathGroup()));
        writer.print(builder.toHtmlTag(paths.toScriptPathGroup()));
        writer.print("</head><body><div class=\"fr-form\" data-op=\"fr_form\" data-cmd=\"load_content\" data-sessionid=\"");
        writer.print(sessionID);
        writer.print("\"></div></body></html>");
        writer.flush();
        writer.close();
    }
}
