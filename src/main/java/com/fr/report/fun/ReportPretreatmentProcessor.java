package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Looks at a report request before the report is opened, a plug-in (found by the mark "ReportPretreatmentProcessor").
 */
public interface ReportPretreatmentProcessor {

    /**
     * Gets the request and the response before the report is opened, so it may read or write
     * either one.
     */
    void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String string);
}
