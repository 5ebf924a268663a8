package com.fr.main.docment;

import com.fr.base.frpx.schemas.DocumentPartSchemas;

public class WorkBookSchemas {

    public static final int BASE = 1;

    public static final int ATTR = 2;

    public static final int EXTRA = 3;

    public static final int PARA = 4;

    public static final int TABLE_DATA = 5;

    public static final int REPORT = 6;

    public static final int STYLE = 7;

    public static Object getBaseDocSchemas() {
        return null;
    }

    public static boolean isBaseDocSchemas(String string) {
        return false;
    }

    public static DocumentPartSchemas getInstance(String string) {
        return null;
    }
}
