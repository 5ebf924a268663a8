// Stand-in for the maker's JSON library: encodes any value (map, collection, array, bean value) as JSON text.
package com.fr.json.revise;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public class EmbedJson {

    public static String encode(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            return new JSONArray(value).toString();
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return org.json.JSONObject.valueToString(JSONObject.wrapValue(value));
    }
}
