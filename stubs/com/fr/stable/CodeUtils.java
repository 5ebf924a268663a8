// Stand-in for the maker's stable library (com.fr.stable.CodeUtils): written from this project's callers.
package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** Text encodings the web layer uses: CJK escapes, URI components, HTML and JavaScript text, stored passwords. */
public class CodeUtils {

    private static final String PASSWORD_PREFIX = "___";
    private static final int[] PASSWORD_KEY = {19, 78, 10, 15, 100, 213, 43, 23};

    private CodeUtils() {
    }

    /** Non-ASCII characters and brackets as "[hex]" (e.g. "[4e2d]"), so the text stays ASCII. */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 128 || c == '[' || c == ']') {
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reverses cjkEncode; a group may hold several codes separated by commas ("[4e2d,6587]"). */
    public static String cjkDecode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int close = c == '[' ? text.indexOf(']', i) : -1;
            if (close > i && isHexGroup(text.substring(i + 1, close))) {
                for (String code : text.substring(i + 1, close).split(",")) {
                    sb.append((char) Integer.parseInt(code.trim(), 16));
                }
                i = close + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHexGroup(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (String code : s.split(",")) {
            String t = code.trim();
            if (t.length() == 0 || t.length() > 4) {
                return false;
            }
            for (int i = 0; i < t.length(); i++) {
                if (Character.digit(t.charAt(i), 16) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Text sent by a browser: CJK escapes and %-escapes decoded. */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        String s = cjkDecode(text);
        if (s.indexOf('%') >= 0) {
            try {
                s = URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                // not %-encoded after all: kept as it is
            }
        }
        return s;
    }

    /** As JavaScript's encodeURIComponent (UTF-8). */
    public static String encodeURIComponent(String text) {
        return CommonCodeUtils.encodeURIComponent(text);
    }

    /** Text made safe inside HTML: markup characters escaped, line breaks as br. */
    public static String htmlEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Text made safe inside a JavaScript string literal. */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '<':
                    sb.append("\\u003c");
                    break;
                case '>':
                    sb.append("\\u003e");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A password in its stored form ("___" and hex digits), not in clear text. */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            int c = password.charAt(i) ^ PASSWORD_KEY[i % PASSWORD_KEY.length];
            String hex = Integer.toHexString(c);
            for (int k = hex.length(); k < 4; k++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /** Reverses passwordEncode; text not in the stored form is returned as it is. */
    public static String passwordDecode(String stored) {
        if (stored == null || !stored.startsWith(PASSWORD_PREFIX) || (stored.length() - PASSWORD_PREFIX.length()) % 4 != 0) {
            return stored;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = PASSWORD_PREFIX.length(), n = 0; i < stored.length(); i += 4, n++) {
                int c = Integer.parseInt(stored.substring(i, i + 4), 16);
                sb.append((char) (c ^ PASSWORD_KEY[n % PASSWORD_KEY.length]));
            }
        } catch (NumberFormatException e) {
            return stored;
        }
        return sb.toString();
    }
}
