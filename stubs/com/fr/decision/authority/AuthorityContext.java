// Plain stand-in for the decision platform (there is no sign-in here): the access to users, roles and departments. This platform has none, so every lookup
// answers "none".
package com.fr.decision.authority;

import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.UserController;

public class AuthorityContext {

    private static final AuthorityContext INSTANCE = new AuthorityContext();

    private final UserController userController = new UserController();
    private final CustomRoleController customRoleController = new CustomRoleController();
    private final DepartmentController departmentController = new DepartmentController();

    private AuthorityContext() {
    }

    public static AuthorityContext getInstance() {
        return INSTANCE;
    }

    public UserController getUserController() {
        return userController;
    }

    public CustomRoleController getCustomRoleController() {
        return customRoleController;
    }

    public DepartmentController getDepartmentController() {
        return departmentController;
    }
}
