// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.html;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSSUtils {

    private static final Pattern URL = Pattern.compile("url\\(\\s*['\"]?([^'\")]*)['\"]?\\s*\\)", Pattern.CASE_INSENSITIVE);

    private CSSUtils() {
    }

    /**
     * The parts of a CSS "background" shorthand: background-image (a url(...)),
     * background-color (a colour word, #hex or rgb(...)) and background-repeat.
     */
    public static Map<String, String> processBackground(String background) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (background == null) {
            return map;
        }
        String rest = background;
        Matcher url = URL.matcher(rest);
        if (url.find()) {
            map.put("background-image", url.group());
            rest = rest.substring(0, url.start()) + rest.substring(url.end());
        }
        Matcher rgb = Pattern.compile("rgba?\\([^)]*\\)", Pattern.CASE_INSENSITIVE).matcher(rest);
        if (rgb.find()) {
            map.put("background-color", rgb.group());
            rest = rest.substring(0, rgb.start()) + rest.substring(rgb.end());
        }
        for (String token : rest.trim().split("\\s+")) {
            String t = token.toLowerCase(Locale.ENGLISH);
            if (t.isEmpty()) {
                continue;
            }
            if (t.startsWith("repeat") || t.equals("no-repeat")) {
                map.put("background-repeat", t);
            } else if (!map.containsKey("background-color") && (t.startsWith("#") || t.matches("[a-z]+"))) {
                map.put("background-color", t);
            }
        }
        return map;
    }

    /**
     * The address inside url(...), without quotes; the text itself when it is no url(...).
     */
    public static String extractUrl(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = URL.matcher(value);
        return m.find() ? m.group(1).trim() : value.trim();
    }
}
