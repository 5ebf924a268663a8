// Stand-in for the maker's HTTP helpers: appends URL-encoded query parameters to a URL.
package com.fr.general.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpToolbox {

    public static String appendQuery(String url, String[] keys, String[] values) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (keys == null) {
            return sb.toString();
        }
        boolean hasQuery = sb.indexOf("?") >= 0;
        for (int i = 0; i < keys.length; i++) {
            sb.append(hasQuery ? '&' : '?');
            hasQuery = true;
            sb.append(encode(keys[i])).append('=');
            sb.append(values == null || i >= values.length ? "" : encode(values[i]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
