package com.fr.web.core;

import com.fr.module.ModuleContext;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.WebletDealWith;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Routes a request: its op to the registered Service whose actionOP() matches (case ignored),
 * otherwise the template it names (reportlet, formlet ...) to the weblet a registered creator makes.
 */
public class ReportDispatcher {

    public static final String OP = "op";
    private static final String RESOURCE = "resource";
    private static final String GET_SESSION_ID = "getSessionID";
    private static final String RESOURCE_ROOT = "/com/fr/web/";

    private ReportDispatcher() {
    }

    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, OP);
        // Registered services go first, so an op that a service claims never reaches the resource
        // or template handling below.
        Service service = findService(op);
        if (service != null) {
            service.process(req, res, op, WebUtils.getHTTPRequestParameter(req, WebActionsDispatcher.SESSION_ID));
            return;
        }
        // Checked only after the services, so a service whose actionOP() is "resource" would take
        // these requests.
        if (RESOURCE.equalsIgnoreCase(op)) {
            dealWithResource(req, res);
            return;
        }
        Weblet weblet = createWeblet(req, res);
        // getSessionID is matched with case, unlike the service ops and resource.
        if (weblet != null && GET_SESSION_ID.equals(op)) {
            // the page asks only for a session of the template; op_ names its actor
            WebUtils.printAsString(res, SessionPoolManager.generateSessionID(req, res, weblet));
            return;
        }
        if (weblet != null) {
            WebletDealWith.dealWithWeblet(req, res, weblet);
            return;
        }
        // Reached when no service, resource or creator answers; an empty op means the request
        // named no template either.
        ErrorHandlerHelper.getErrorHandler().error(req, res,
                StringUtils.isEmpty(op) ? "The request names no template." : "op: \"" + op + "\" is not supported.");
    }

    /**
     * op=resource: a file of the engine's web resources (images, scripts, styles) from the class path.
     */
    private static void dealWithResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, RESOURCE);
        // Refused names are a missing name, one containing "..", one outside /com/fr/web/, and
        // class files; each answers 404, like a name not on the class path.
        InputStream in = name == null || name.contains("..") || !name.startsWith(RESOURCE_ROOT) || name.endsWith(".class")
                ? null : ReportDispatcher.class.getResourceAsStream(name);
        if (in == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, name);
            return;
        }
        try {
            WebUtils.setResourceContentType(name, res);
            OutputStream out = res.getOutputStream();
            byte[] buffer = new byte[8192];
            // read blocks until at least one byte or the end (-1), so stopping at anything but a
            // positive count copies the whole file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            // Only the resource stream is closed; the response stream stays with the container.
            in.close();
        }
    }

    /**
     * The service the started modules registered for the op, or null.
     */
    public static Service findService(String op) {
        // A null or empty op matches no service, even one whose actionOP() is empty.
        if (StringUtils.isEmpty(op)) {
            return null;
        }
        for (Service service : ModuleContext.getServices()) {
            if (op.equalsIgnoreCase(service.actionOP())) {
                return service;
            }
        }
        return null;
    }

    /**
     * The weblet of the template the request names, made by the first registered creator that
     * knows it; only a creator whose template parameter the request carries, with a path of its
     * suffix, is asked. Null when none makes one.
     */
    public static Weblet createWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        for (WebletCreator creator : ModuleContext.getWebletCreators()) {
            // A null queryPath means the request carries no template for this creator, so it is
            // skipped without being asked to create one.
            Weblet weblet = creator.queryPath(req) == null ? null : creator.createWebletByRequest(req, res);
            if (weblet != null) {
                return weblet;
            }
        }
        return null;
    }
}
