package com.fr.base.platform;

import com.fr.json.JSONObject;

/**
 * The user and role directory of the platform, as the process (workflow) pages ask it.
 */
public interface PlatformProvider {

    JSONObject getUserInfoById(long userId);

    JSONObject getUserInfoByName(String userName);

    /**
     * Turns a user name into the id that the id-based lookups take.
     */
    long getUserIdByName(String userName);

    JSONObject getCompanyRoleInfoById(long roleId);

    JSONObject getCustomRoleInfoById(long roleId);

    long[] getCompanyRolesByUserId(long userId);
}
