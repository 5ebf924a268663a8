package com.fr.report.util;

import com.fr.stable.CodeUtils;

/**
 * The parameters of a template run as the execution records keep them: not in clear text.
 */
public class FavoriteParamsUtils {

    public static String encrypt(String params) {
        // The encoding is wholly that of CodeUtils.passwordEncode.
        return CodeUtils.passwordEncode(params);
    }
}
