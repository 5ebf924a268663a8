/*
 * Turns a failure into a status 500 HTML page. The String form logs the message and then writes
 * it; the Throwable form only writes, because its caller in the servlet has already logged. Both
 * end in write, which does nothing on a null response and logs an IOException instead of throwing
 * it.
 */
package com.fr.web.core;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.CodeUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a failed request: status 500 and a small page that shows the message.
 */
public class ErrorHandler {

    public void error(HttpServletRequest req, HttpServletResponse res, String message) {
        FineLoggerFactory.getLogger().error(message);
        write(res, message);
    }

    public void error(HttpServletRequest req, HttpServletResponse res, Throwable e) {
        Throwable cause = e;
        // Walks down the causes while the message is null and stops at the first one that has a
        // message, or at the innermost. For example, a wrapper with no message around
        // IOException("disk full") shows "java.io.IOException: disk full".
        while (cause.getCause() != null && cause.getMessage() == null) {
            cause = cause.getCause();
        }
        write(res, cause.getClass().getName() + ": " + cause.getMessage());
    }

    private void write(HttpServletResponse res, String message) {
        if (res == null) {
            return;
        }
        try {
            writePage(res, message);
        } catch (IOException e) {
            // the browser went away
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void writePage(HttpServletResponse res, String message) throws IOException {
        // Only an uncommitted response can be reset and given a status and type; once it is
        // committed, the page is appended to what was already sent.
        if (!res.isCommitted()) {
            res.reset();
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            res.setContentType("text/html;charset=UTF-8");
        }
        PrintWriter writer;
        try {
            // getWriter throws IllegalStateException once getOutputStream has been used, so the
            // page then goes through a UTF-8 writer on that stream.
            writer = res.getWriter();
        } catch (IllegalStateException e) {
            writer = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
        }
        writer.print("<html><head><title>Error</title></head><body><div class=\"fr-error\">");
        // The message is HTML-encoded, and a null message prints as nothing.
        writer.print(CodeUtils.htmlEncode(message == null ? "" : message));
        writer.print("</div></body></html>");
        writer.flush();
    }
}
