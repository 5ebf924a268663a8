package com.fr.report.util;

import com.fr.general.GeneralUtils;

import java.util.Map;

/**
 * Text of parameter maps for logs: "name=value" pairs joined by commas, in the map's order.
 */
public class TextUtils {

    private TextUtils() {
    }

    public static String createParamString(Map map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // The comma goes only between pairs, e.g. {a=1, b=2} gives "a=1,b=2".
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Keys are appended through StringBuilder, so a null key shows as "null".
            sb.append(entry.getKey()).append('=').append(GeneralUtils.objectToString(entry.getValue()));
        }
        return sb.toString();
    }
}
