// Plain stand-in for the decision platform (there is no sign-in here): the user service. There are no users.
package com.fr.decision.webservice.v10.user;

import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.exception.user.UserNotExistException;

public class UserService {

    private static final UserService INSTANCE = new UserService();

    private UserService() {
    }

    public static UserService getInstance() {
        return INSTANCE;
    }

    public UserBean getUser(String userId) throws UserNotExistException {
        throw new UserNotExistException(userId);
    }

    public String getCurrentUserId(String userName) throws UserNotExistException {
        throw new UserNotExistException(userName);
    }
}
