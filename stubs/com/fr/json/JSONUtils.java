// Stand-in for the maker's JSON library: decodes JSON text into JSONObject, JSONArray or a plain value.
package com.fr.json;

public class JSONUtils {

    public static Object jsonDecode(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.startsWith("{")) {
            return new JSONObject(t);
        }
        if (t.startsWith("[")) {
            return new JSONArray(t);
        }
        try {
            return JSONObject.wrapValue(new org.json.JSONTokener(t).nextValue());
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }
}
