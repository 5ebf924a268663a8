package com.fr.report.core.utils;

public class WebUnit {

    public static Object parse(String string) {
        return null;
    }
}
