// Plain stand-in for the decision platform (there is no sign-in here): the login service. Nobody can sign in: every request is anonymous, and a login
// check fails.
package com.fr.decision.webservice.v10.login;

import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;

import javax.servlet.http.HttpServletRequest;

public class LoginService {

    private static final LoginService INSTANCE = new LoginService();

    private LoginService() {
    }

    public static LoginService getInstance() {
        return INSTANCE;
    }

    /**
     * The signed-in client of the token; there is none, so this always fails.
     */
    public LoginClientBean loginStatusValid(String token, TerminalHandler terminal) throws Exception {
        throw new IllegalStateException("Login is not available: the request is anonymous");
    }

    /**
     * The name of the signed-in user: null, as every request is anonymous.
     */
    public String getCurrentUserNameFromRequest(HttpServletRequest req) {
        return null;
    }

    public String getCurrentUserNameFromRequestCookie(HttpServletRequest req) {
        return null;
    }

    public String getUserNameFromRequest(HttpServletRequest req) {
        return null;
    }
}
