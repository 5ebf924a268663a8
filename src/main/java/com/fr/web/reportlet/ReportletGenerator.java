package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Makes the reportlet of a template path.
 */
public interface ReportletGenerator {

    /**
     * The reportlet for the template at that path.
     */
    Reportlet generate(String template);
}
