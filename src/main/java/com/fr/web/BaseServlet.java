package com.fr.web;

import com.fr.log.FineLoggerFactory;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportDispatcher;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's servlet: every GET and POST goes to ReportDispatcher, which hands it to the
 * service of its op or to the weblet of the template it names. A failure is logged and answered
 * by the error handler.
 */
public class BaseServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        process(req, res);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        process(req, res);
    }

    /**
     * GET and POST both end here.
     */
    protected void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Catching Throwable means errors as well as exceptions are logged and answered with the
        // error page, and none reaches the container.
        try {
            ReportDispatcher.dealWithRequest(req, res);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }
    }
}
