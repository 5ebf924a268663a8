package com.fr.report.print;

/**
 * Which print offset a client uses: the one kept for all its reports, the one kept for a single
 * report, or none. The sign is the text stored with an offset.
 */
public enum PrintOffsetSign {

    /**
     * The signs are stored text, so renaming one no longer matches offsets already saved.
     */
    SIGN_ALL("all"),

    SIGN_SINGLE("single"),

    SIGN_NONE("none");

    private final String sign;

    PrintOffsetSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
