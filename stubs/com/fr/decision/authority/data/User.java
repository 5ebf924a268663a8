// Plain stand-in for the decision platform (there is no sign-in here): a user account.
package com.fr.decision.authority.data;

public class User {

    private String id;
    private String userName;
    private String realName;
    private String email;
    private String mobile;
    private boolean enable = true;

    public User() {
    }

    public User(String id, String userName, String realName) {
        this.id = id;
        this.userName = userName;
        this.realName = realName;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
