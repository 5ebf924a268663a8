// Plain stand-in for the decision platform (there is no sign-in here): no user has that id or name.
package com.fr.decision.webservice.exception.user;

public class UserNotExistException extends Exception {

    public UserNotExistException(String user) {
        super("User does not exist: " + user);
    }
}
