package com.fr.report.fun;

import java.io.PrintWriter;
import javax.servlet.http.HttpServletRequest;

/**
 * Adds the registration prompt to exported pages, a plug-in (found by the mark "ExportRegInfoProcessor").
 */
public interface ExportRegInfoProcessor {

    /**
     * The prompt is written into the exported page through the given writer.
     */
    void addPromptDiv(HttpServletRequest httpServletRequest, PrintWriter printWriter);
}
