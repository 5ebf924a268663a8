package com.fr.report;

import com.fr.base.ServerConfig;
import com.fr.data.NetworkHelper;
import com.fr.script.Calculator;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the formulas of older templates working under the current address scheme: the
 * servletURL variable they use names the view the request came through.
 */
public class VersionTransition {

    /**
     * Saves servletURL (the platform servlet and the view path, e.g. /webroot/decision/view/report)
     * for the calculators of the request.
     */
    public static void saveCalculatorContext(HttpServletRequest req, String factoryName) {
        // Built from the request, so the address matches the host and context path the request
        // came through.
        String servletURL = NetworkHelper.createServletURL(req, ServerConfig.getInstance().getServletName());
        // A null factory name leaves the bare servlet URL, e.g. /webroot/decision; otherwise the
        // view path is appended to it.
        Calculator.getSavedVariables().put("servletURL", factoryName == null ? servletURL : servletURL + factoryName);
    }
}
