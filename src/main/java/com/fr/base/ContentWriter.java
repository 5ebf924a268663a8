package com.fr.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the content of a form page for the session; EMPTY writes nothing.
 */
public interface ContentWriter {

    /**
     * A do-nothing default, so callers can invoke a writer without a null check.
     */
    ContentWriter EMPTY = new ContentWriter() {
        public void formWriteContentAction(HttpServletRequest request, HttpServletResponse response, String sessionID) {
            // no form writer registered: nothing to write
        }
    };

    void formWriteContentAction(HttpServletRequest request, HttpServletResponse response, String sessionID);
}
