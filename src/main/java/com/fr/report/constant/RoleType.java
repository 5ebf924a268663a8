/*
 * Plain int codes for role types rather than an enum type.
 */
package com.fr.report.constant;

public class RoleType {

    public static final int CUSTOM = 1;

    public static final int USER = 2;
}
