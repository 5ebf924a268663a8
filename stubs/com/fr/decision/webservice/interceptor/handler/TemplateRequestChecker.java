// Plain stand-in for the decision platform (there is no sign-in here): template authority tokens. Template authority is never on here, so the token only
// names the linked template.
package com.fr.decision.webservice.interceptor.handler;

import javax.servlet.http.HttpServletRequest;

public class TemplateRequestChecker {

    private TemplateRequestChecker() {
    }

    public static String generateHyperlinkToken(HttpServletRequest req, HyperlinkGenerator generator) {
        return generator.getHyperlinkTemplateId() == null ? "" : generator.getHyperlinkTemplateId();
    }
}
