package com.fr.base.entity;

import com.fr.base.Key;
import com.fr.config.BBSAttr;

/**
 * Keys of the login attributes kept in the settings.
 */
public class LoginTypeKey {

    /**
     * Key of the BBSAttr login settings.
     */
    public static final Key<BBSAttr> LOGIN_TYPE_BBS = new Key<BBSAttr>("login_type_bbs");

    private LoginTypeKey() {
    }
}
