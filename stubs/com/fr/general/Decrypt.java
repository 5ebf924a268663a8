// Stand-in for the maker's password value: a password field's submitted text together with the
// password the cell held before. No cipher of the maker ships, so the submitted text is taken as
// typed; an absent submission keeps the original password.
package com.fr.general;

import java.io.Serializable;

public class Decrypt implements Serializable {

    private final String originalPassword;
    private final String pwd;

    public Decrypt(String originalPassword, String pwd) {
        this.originalPassword = originalPassword;
        this.pwd = pwd;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public String getPwd() {
        return pwd;
    }

    public static String decrypt(String originalPassword, String pwd) {
        return pwd == null ? originalPassword : pwd;
    }

    public String toString() {
        return decrypt(originalPassword, pwd);
    }
}
