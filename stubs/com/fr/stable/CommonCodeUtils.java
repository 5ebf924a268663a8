// Stand-in for the maker's stable library (com.fr.stable.CommonCodeUtils): written from this project's callers.
package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URI encoding as the browser does it. */
public class CommonCodeUtils {

    private CommonCodeUtils() {
    }

    /** As JavaScript's encodeURIComponent: UTF-8, with A-Z a-z 0-9 - _ . ! ~ * ' ( ) kept. */
    public static String encodeURIComponent(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
