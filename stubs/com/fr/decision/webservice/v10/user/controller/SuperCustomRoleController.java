// Plain stand-in for the decision platform (there is no sign-in here): the administrator's view of custom roles. There are none.
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.data.CustomRole;

public class SuperCustomRoleController {

    public static final SuperCustomRoleController KEY = new SuperCustomRoleController();

    private SuperCustomRoleController() {
    }

    public CustomRole[] getAllCustomRoles(String userName, String keyword) throws Exception {
        return new CustomRole[0];
    }
}
