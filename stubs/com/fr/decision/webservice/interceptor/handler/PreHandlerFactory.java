// Plain stand-in for the decision platform (there is no sign-in here): picks the interceptor action of a request (always the same one here).
package com.fr.decision.webservice.interceptor.handler;

import javax.servlet.http.HttpServletRequest;

public class PreHandlerFactory {

    private static final PreHandlerFactory INSTANCE = new PreHandlerFactory();
    private final RequestInterceptorAction action = new RequestInterceptorAction();

    private PreHandlerFactory() {
    }

    public static PreHandlerFactory getInstance() {
        return INSTANCE;
    }

    public RequestInterceptorAction getRequestInterceptorAction(HttpServletRequest req) {
        return action;
    }
}
