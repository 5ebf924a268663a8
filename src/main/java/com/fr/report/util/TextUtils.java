package com.fr.report.util;

import java.util.Map;

public class TextUtils {

    public static String createParamString(Map<String,Object> map) {
        return null;
    }

    public static String createParamString(Map map) {
        return null;
    }
}
