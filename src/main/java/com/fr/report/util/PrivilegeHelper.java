package com.fr.report.util;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.webservice.v10.user.CustomRoleService;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.List;

/**
 * The roles the privilege settings of sheets, cells and floats are checked against.
 */
public class PrivilegeHelper {

    /**
     * The role names of the user the calculation runs for (the fine_username variable); none
     * where there is no such user.
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {
        String userName;
        try {
            userName = GeneralUtils.objectToString(calculator.eval("fine_username"));
        } catch (UtilEvalError e) {
            return new String[0];
        }
        List<String> roles = new ArrayList<String>();
        // Role names keep the order the role service returns them in, duplicates included.
        for (CustomRole role : CustomRoleService.getInstance().getCustomRolesByUser(userName)) {
            roles.add(role.getName());
        }
        return roles.toArray(new String[roles.size()]);
    }
}
