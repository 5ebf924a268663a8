// Plain stand-in for the privilege framework: where the web privilege filter is registered.
package com.fr.privilege.base;

import javax.servlet.Filter;

public class PrivilegeFilterRegister {

    private static volatile Filter privilegeFilter;

    private PrivilegeFilterRegister() {
    }

    public static void registPrivilegeFilter(Filter filter) {
        privilegeFilter = filter;
    }

    public static Filter getPrivilegeFilter() {
        return privilegeFilter;
    }
}
