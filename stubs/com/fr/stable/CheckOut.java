// Stand-in for the maker's stable library (com.fr.stable.CheckOut): written from this project's callers.
package com.fr.stable;

/** The kinds of object a repository can check out as a URL. */
public enum CheckOut {
    CHECKOUTFORMLET("formlet"),
    CHECKOUTREPORTLET("reportlet"),
    CHECKOUTWIDGET("widget"),
    CHECKOUTIMAGE("image"),
    /** Any other kind: nothing to check out. */
    CHECKOUTOTHER("");

    private final String value;

    CheckOut(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The kind named by the value; CHECKOUTOTHER for a value that names none. */
    public static CheckOut getByValue(String value) {
        for (CheckOut c : values()) {
            if (c != CHECKOUTOTHER && c.value.equals(value)) {
                return c;
            }
        }
        return CHECKOUTOTHER;
    }
}
