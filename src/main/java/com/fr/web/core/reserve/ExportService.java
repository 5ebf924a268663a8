package com.fr.web.core.reserve;

import com.fr.data.NetworkHelper;
import com.fr.io.collection.ExportCollection;
import com.fr.log.LogUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.web.Browser;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=export: writes the report of a session in the format the request names (pdf, excel, word,
 * csv, image ...) as a download, through the Operate that ExportFactory holds for the format;
 * cmd=export_polling asks whether that export is still running.
 */
public class ExportService implements Service {

    private static final int RESOLUTION = 96;

    /** cmd=export_polling: whether the session's export is still running. */
    private final ExportPollingAction polling = new ExportPollingAction();

    public String actionOP() {
        return "export";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // A polling cmd is answered before any session or format check, so it never starts an
        // export.
        if (polling.getCMD().equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, WebActionsDispatcher.CMD))) {
            polling.actionCMD(req, res, sessionID);
            return;
        }
        dealWithExport(req, res, sessionID, false);
    }

    /**
     * @param embed the download is shown inside the page (PDF) rather than saved
     */
    public static void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean embed) throws Exception {
        // Null both for a missing ID and for a session of another type, such as a form session.
        ReportSessionIDInfor si = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (si == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "op: \"export\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        // Lower-casing with a fixed locale makes names like "EXCEL" match in every locale,
        // including those with a dotless i.
        Operate operate = format == null ? null : ExportFactory.getOperate(format.toLowerCase(Locale.ENGLISH));
        if (operate == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Export format \"" + format + "\" is not supported.");
            return;
        }
        // Cache headers are set before setContent and before the body is opened.
        NetworkHelper.setCacheSettings(res);
        String filename = fileName(req, si);
        boolean excel = format.toLowerCase(Locale.ENGLISH).startsWith("excel");
        // One flag with two meanings: for excel formats it picks xls over xlsx (format excel03 or
        // isExcel2003=true); for other formats it says whether the file is shown in the page.
        boolean flag = excel ? "excel03".equalsIgnoreCase(format) || WebUtils.getHTTPRequestBoolParameter(req, "isExcel2003") : embed;
        operate.setContent(req, res, filename, flag);
        ExportCollection collection = operate.newExportCollection(req, res, si, filename);
        OutputStream out = res.getOutputStream();
        try {
            LogUtils.exportAndLogRecord(collection.getExporter(), out, new ReportRepositoryDeal(req, si, RESOLUTION), collection.getRecordType());
            out.flush();
        } finally {
            // Cleared even when the export fails, so the session never stays marked with
            // genpdfprint.
            si.setAttribute("genpdfprint", Boolean.FALSE);
        }
    }

    /**
     * The file name the request names, else the session's __filename__ parameter, else its
     * title, encoded for the browser.
     */
    private static String fileName(HttpServletRequest req, ReportSessionIDInfor si) throws Exception {
        String name = NetworkHelper.getHTTPRequestFileNameParameter(req);
        if (StringUtils.isEmpty(name)) {
            Object value = si.getParameterValue("__filename__");
            name = value == null ? null : value.toString();
        }
        if (StringUtils.isEmpty(name)) {
            name = si.getWebTitle();
        }
        if (StringUtils.isEmpty(name)) {
            // The last fallback, so the download always has a name.
            name = "export";
        }
        // Whitespace and commas become underscores before encoding; for example, "Sales, Q1 2"
        // gives "Sales__Q1_2".
        return Browser.resolve(req).getEncodedFileName4Download(name.replaceAll("[\\s,]", "_"));
    }
}
