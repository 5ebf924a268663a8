// Stand-in for the maker's JSON object: extends org.json's JSONObject, keeps nested values as
// com.fr.json types and reports errors as com.fr.json.JSONException.
package com.fr.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

public class JSONObject extends org.json.JSONObject {

    /** Shared empty object returned where there is nothing to write. */
    public static final JSONObject EMPTY = new JSONObject();

    public JSONObject() {
        super();
        keepInsertionOrder(this);
    }

    public JSONObject(String source) throws JSONException {
        this();
        Object parsed = JSONParser.parse(source);
        if (!(parsed instanceof JSONObject)) {
            throw new JSONException("A JSONObject text must begin with '{'");
        }
        JSONObject jo = (JSONObject) parsed;
        for (String key : jo.keySet()) {
            super.put(key, jo.opt(key));
        }
    }

    public JSONObject(Map<?, ?> map) {
        this();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    super.put(String.valueOf(entry.getKey()), wrapValue(entry.getValue()));
                }
            }
        }
    }

    /** Makes the entries keep the order they were put in (org.json keeps them unordered). */
    private static void keepInsertionOrder(org.json.JSONObject jo) {
        try {
            java.lang.reflect.Field field = org.json.JSONObject.class.getDeclaredField("map");
            field.setAccessible(true);
            field.set(jo, new java.util.LinkedHashMap<String, Object>());
        } catch (ReflectiveOperationException | RuntimeException ignore) {
            // unordered entries still serialise correctly
        }
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    public static JSONObject create(Map<?, ?> map) {
        return new JSONObject(map);
    }

    /** The entries as a map of plain Java values (nested objects as maps, arrays as lists). */
    public Map<String, Object> getMap() {
        return toMap();
    }

    /** Turns org.json values, maps, collections and arrays into com.fr.json values; others stay. */
    public static Object wrapValue(Object value) {
        if (value == null || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject src = (org.json.JSONObject) value;
            JSONObject jo = new JSONObject();
            for (String key : src.keySet()) {
                jo.put(key, wrapValue(src.opt(key)));
            }
            return jo;
        }
        if (value instanceof org.json.JSONArray || value instanceof Collection
                || value.getClass().isArray()) {
            return new JSONArray(value);
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        return value;
    }

    static JSONException translate(org.json.JSONException e) {
        return new JSONException(e.getMessage(), e);
    }

    /** Runs an org.json call, reporting its error as a com.fr.json.JSONException. */
    static <T> T translating(Supplier<T> call) throws JSONException {
        try {
            return call.get();
        } catch (org.json.JSONException e) {
            throw translate(e);
        }
    }

    @Override
    public JSONObject put(String key, Object value) throws JSONException {
        try {
            super.put(key, wrapValue(value));
        } catch (org.json.JSONException e) {
            throw translate(e);
        } catch (NullPointerException e) {
            throw new JSONException("Null key.", e);
        }
        return this;
    }

    @Override
    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, int value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, long value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, double value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, float value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, Collection<?> value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, Map<?, ?> value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject putOpt(String key, Object value) throws JSONException {
        return key == null || value == null ? this : put(key, value);
    }

    @Override
    public Object get(String key) throws JSONException {
        return translating(() -> super.get(key));
    }

    @Override
    public String getString(String key) throws JSONException {
        // Unlike org.json's getString, which throws when the stored value is not a string, this
        // turns any value into its text, so a stored 5 gives "5".
        Object value = get(key);
        return value instanceof String ? (String) value : value.toString();
    }

    @Override
    public int getInt(String key) throws JSONException {
        return translating(() -> super.getInt(key));
    }

    @Override
    public long getLong(String key) throws JSONException {
        return translating(() -> super.getLong(key));
    }

    @Override
    public double getDouble(String key) throws JSONException {
        return translating(() -> super.getDouble(key));
    }

    @Override
    public boolean getBoolean(String key) throws JSONException {
        return translating(() -> super.getBoolean(key));
    }

    @Override
    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    @Override
    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    @Override
    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    @Override
    public JSONArray names() {
        JSONArray names = new JSONArray();
        for (Iterator<String> it = keys(); it.hasNext(); ) {
            names.put(it.next());
        }
        return names.length() == 0 ? null : names;
    }
}
