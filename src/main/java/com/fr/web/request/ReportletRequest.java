package com.fr.web.request;

/**
 * The parameters a reportlet builds its report from.
 */
public interface ReportletRequest {

    /**
     * The value of the named parameter.
     */
    Object getParameter(String name);
}
