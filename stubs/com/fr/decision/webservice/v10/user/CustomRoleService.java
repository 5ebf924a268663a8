// Plain stand-in for the decision platform (there is no sign-in here): the custom role service. No user holds any role.
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.data.CustomRole;

import java.util.ArrayList;
import java.util.List;

public class CustomRoleService {

    private static final CustomRoleService INSTANCE = new CustomRoleService();

    private CustomRoleService() {
    }

    public static CustomRoleService getInstance() {
        return INSTANCE;
    }

    public List<CustomRole> getCustomRolesByUser(String userId) {
        return new ArrayList<CustomRole>();
    }
}
