package com.fr.report.print;

import com.fr.general.ComparatorUtils;

/**
 * The IP a print offset was found under, and which kind of offset it was.
 */
public class TypeIP {

    private String ip;

    /**
     * This is kept as the enum, while getType gives its text, so the set and get types differ.
     */
    private PrintOffsetSign type;

    public void setIP(String ip) {
        this.ip = ip;
    }

    public boolean equalsTo(String ip) {
        return ComparatorUtils.equals(this.ip, ip);
    }

    public String getIP() {
        return ip;
    }

    /**
     * The sign of the offset kind, or null when none was set.
     */
    public String getType() {
        return type == null ? null : type.getSign();
    }

    public void setType(PrintOffsetSign type) {
        this.type = type;
    }
}
