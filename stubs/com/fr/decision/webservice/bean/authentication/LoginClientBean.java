// Plain stand-in for the decision platform (there is no sign-in here): who is signed in on a request.
package com.fr.decision.webservice.bean.authentication;

public class LoginClientBean {

    private final String userId;
    private final String username;

    public LoginClientBean(String userId, String username) {
        this.userId = userId;
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
