/*
 * Handles one request by reading the servlet request and writing the servlet response; it may
 * throw any exception.
 */
package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface FormatActionProvider {

    void doAction(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception;
}
