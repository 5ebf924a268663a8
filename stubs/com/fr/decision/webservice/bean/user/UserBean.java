// Plain stand-in for the decision platform (there is no sign-in here): the public data of a user.
package com.fr.decision.webservice.bean.user;

public class UserBean {

    private final String email;
    private final boolean enable;
    private final String mobile;
    private final String realName;
    private final String username;
    private final String id;

    public UserBean(String email, boolean enable, String mobile, String realName, String username, String id) {
        this.email = email;
        this.enable = enable;
        this.mobile = mobile;
        this.realName = realName;
        this.username = username;
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealName() {
        return realName;
    }

    public String getUsername() {
        return username;
    }

    public String getId() {
        return id;
    }
}
