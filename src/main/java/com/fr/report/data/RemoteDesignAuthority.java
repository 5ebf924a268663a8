package com.fr.report.data;

public class RemoteDesignAuthority {

    public String getPath() {
        return null;
    }

    public String getPathType() {
        return null;
    }

    public Object getRoleType() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public void setUserId(String string) {
    }

    public void setUserName(String string) {
    }

    public void setRoleType(int i) {
    }
}
