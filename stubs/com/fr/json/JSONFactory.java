// Stand-in for the maker's JSON library: creates JSON objects and arrays (hands on to org.json).
package com.fr.json;

import java.util.Collection;
import java.util.Map;

public class JSONFactory {

    public static Object createJSON(JSON type) {
        return type == JSON.ARRAY ? new JSONArray() : new JSONObject();
    }

    public static Object createJSON(JSON type, String text) throws JSONException {
        if (text == null || text.trim().length() == 0) {
            return createJSON(type);
        }
        return type == JSON.ARRAY ? new JSONArray(text) : new JSONObject(text);
    }

    public static Object createJSON(Object value) {
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof Collection || (value != null && value.getClass().isArray())) {
            return new JSONArray(value);
        }
        return JSONObject.wrapValue(value);
    }
}
