// Plain stand-in for the decision platform (there is no sign-in here): what a request interceptor does when a request is not signed in: answer 401.
package com.fr.decision.webservice.interceptor.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

public class RequestInterceptorAction {

    public void dealLoginInvalidStatus(HttpServletRequest req, HttpServletResponse res, Exception e) throws IOException {
        if (res != null && !res.isCommitted()) {
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED, e == null ? "Not signed in" : e.getMessage());
        }
    }
}
