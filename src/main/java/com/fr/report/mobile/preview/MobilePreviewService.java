package com.fr.report.mobile.preview;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.PageContentService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the op "mobile_preview" by passing the request on to the page content service.
 */
public class MobilePreviewService implements Service {

    // A mobile preview shows the same page content as the page preview.
    public String actionOP() {
        return "mobile_preview";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // A new service is made for every request.
        new PageContentService().process(req, res, op, sessionID);
    }
}
