// Plain stand-in for the decision platform (there is no sign-in here): how the login status of a request is checked.
package com.fr.decision.webservice.v10.login;

public class LoginStatusValidator {

    private final boolean required;
    private final TokenResource tokenResource;

    public LoginStatusValidator(boolean required, TokenResource tokenResource) {
        this.required = required;
        this.tokenResource = tokenResource;
    }

    public boolean isRequired() {
        return required;
    }

    public TokenResource getTokenResource() {
        return tokenResource;
    }
}
