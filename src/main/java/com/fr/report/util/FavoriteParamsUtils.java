package com.fr.report.util;

public class FavoriteParamsUtils {

    public static String encrypt(String string) {
        return null;
    }
}
