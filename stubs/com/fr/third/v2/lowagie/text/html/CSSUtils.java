// Stands in for the renamed iText copy (com.fr.third.v2.lowagie): CSSUtils.
package com.fr.third.v2.lowagie.text.html;

import java.util.Map;

public class CSSUtils {

    public static Map<String, String> processBackground(String string) {
        return null;
    }

    public static Object extractUrl(String string) {
        return null;
    }
}
