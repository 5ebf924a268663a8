package com.fr.report.print;

public class PrintOffsetSign {

    public static final int SIGN_ALL = 1;

    public static final int SIGN_SINGLE = 2;

    public static final int SIGN_NONE = 3;
}
