// Plain stand-in for the decision platform (there is no sign-in here): the user sources in use.
package com.fr.decision.webservice.utils;

public class UserSourceFactory {

    private static final UserSourceFactory INSTANCE = new UserSourceFactory();
    private final UserSource source = new UserSource();

    private UserSourceFactory() {
    }

    public static UserSourceFactory getInstance() {
        return INSTANCE;
    }

    public UserSource getAvailableUserSource() {
        return source;
    }
}
