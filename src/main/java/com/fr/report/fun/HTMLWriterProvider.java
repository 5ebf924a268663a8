package com.fr.report.fun;
import com.fr.web.core.HTMLWriter;

import com.fr.stable.web.Repository;

/**
 * Writes the HTML of the reports it accepts, a plug-in (found by the mark "HTMLWriterProvider").
 */
public interface HTMLWriterProvider {

    /**
     * This provider's writer is used only for the repositories it accepts.
     */
    boolean accept(Repository repository);

    HTMLWriter getWriter();
}
