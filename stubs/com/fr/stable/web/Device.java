// Stand-in for the maker's stable library (com.fr.stable.web.Device): written from this project's callers.
package com.fr.stable.web;

/** The kind of device a request came from. */
public enum Device {
    PC,
    MOBILE,
    PAD,
    unknown;

    public boolean isMobile() {
        return this == MOBILE || this == PAD;
    }

    /**
     * The device a request's device type names (any case): iphone, android, phone and mobile are
     * MOBILE, ipad and pad PAD, pc PC; unknown for others.
     */
    public static Device parse(String name) {
        if (name == null) {
            return unknown;
        }
        String n = name.trim().toLowerCase();
        if (n.equals("iphone") || n.equals("android") || n.equals("phone")) {
            return MOBILE;
        }
        if (n.equals("ipad")) {
            return PAD;
        }
        for (Device d : values()) {
            if (d.name().equalsIgnoreCase(n)) {
                return d;
            }
        }
        return unknown;
    }
}
