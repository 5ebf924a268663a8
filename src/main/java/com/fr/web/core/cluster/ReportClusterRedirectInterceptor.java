package com.fr.web.core.cluster;

import org.springframework.web.servlet.HandlerInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plain stand-in for the cluster redirect (a cluster of report servers is not part of this
 * project): with this one server every session lives here, so every request passes on.
 */
public class ReportClusterRedirectInterceptor implements HandlerInterceptor {

    /**
     * Stored for configuration only; preHandle never reads it.
     */
    private boolean reportServlet;

    public void setReportServlet(boolean reportServlet) {
        this.reportServlet = reportServlet;
    }

    public boolean isReportServlet() {
        return reportServlet;
    }

    @Override
    public boolean preHandle(HttpServletRequest req, HttpServletResponse res, Object handler) {
        // Returning true lets every request go on to its handler, and nothing is redirected.
        return true;
    }
}
