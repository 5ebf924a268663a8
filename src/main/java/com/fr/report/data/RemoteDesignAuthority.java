/*
 * Holds one remote-design permission as a bean and names its table and columns as string
 * constants. Neither path nor pathType has a setter, so only the six-argument constructor can set
 * them. equals and hashCode both work over the same four fields and leave id and userName out, so
 * the same grant stored under another id counts as equal.
 */
package com.fr.report.data;

import java.util.Objects;

/**
 * 远程设计权限: 一个用户(或自定义角色, 见roleType)可以设计的模板路径; pathType为true时路径是目录,
 * 其下的模板都可以设计.
 */
public class RemoteDesignAuthority {

    public static final String TABLE_NAME = "FINE_REMOTE_DESIGN_AUTH";

    /**
     * Each column constant's value is the name of the matching field below.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_USER_NAME = "userName";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_PATH_TYPE = "pathType";
    public static final String COLUMN_ROLE_TYPE = "roleType";

    private String id;
    private String userId;
    private String userName;
    private String path;
    private boolean pathType;
    /**
     * Boxed so that an unset role type stays null; setRoleType takes a primitive int, so it can
     * store a value but can never clear it back to null.
     */
    private Integer roleType;

    public RemoteDesignAuthority() {
    }

    public RemoteDesignAuthority(String id, String userId, String userName, String path, boolean pathType, Integer roleType) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.path = path;
        this.pathType = pathType;
        this.roleType = roleType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPath() {
        return path;
    }

    public boolean getPathType() {
        return pathType;
    }

    /**
     * @return 没有设置时为null
     */
    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    /**
     * 同一用户, 同一角色类型, 同一路径和路径类型的权限相等, 不看id和用户名.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoteDesignAuthority)) {
            return false;
        }
        RemoteDesignAuthority other = (RemoteDesignAuthority) o;
        // Objects.equals counts two nulls as equal, so two grants without a role type still match
        // when user, path and pathType agree.
        return pathType == other.pathType && Objects.equals(userId, other.userId)
                && Objects.equals(path, other.path) && Objects.equals(roleType, other.roleType);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so two rows that differ only in id or
        // userName land on one entry in a HashSet.
        return Objects.hash(userId, path, pathType, roleType);
    }
}
