// Stand-in for the maker's JSON array: extends org.json's JSONArray, keeps nested values as
// com.fr.json types and reports errors as com.fr.json.JSONException.
package com.fr.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String source) throws JSONException {
        super();
        Object parsed = JSONParser.parse(source);
        if (!(parsed instanceof JSONArray)) {
            throw new JSONException("A JSONArray text must start with '['");
        }
        JSONArray ja = (JSONArray) parsed;
        for (int i = 0; i < ja.length(); i++) {
            super.put(ja.opt(i));
        }
    }

    public JSONArray(Collection<?> values) {
        super();
        if (values != null) {
            for (Object value : values) {
                put(value);
            }
        }
    }

    /** An array, a collection or an org.json array; anything else is put as the only element. */
    public JSONArray(Object values) throws JSONException {
        super();
        if (values instanceof org.json.JSONArray) {
            org.json.JSONArray src = (org.json.JSONArray) values;
            for (int i = 0; i < src.length(); i++) {
                put(src.opt(i));
            }
        } else if (values instanceof Collection) {
            for (Object value : (Collection<?>) values) {
                put(value);
            }
        } else if (values != null && values.getClass().isArray()) {
            for (int i = 0, n = Array.getLength(values); i < n; i++) {
                put(Array.get(values, i));
            }
        } else if (values != null) {
            throw new JSONException("JSONArray initial value should be a string or collection or array.");
        }
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    public int size() {
        return length();
    }

    /** Whether an element equals the value (strings and numbers by their text). */
    public boolean contains(Object value) {
        for (int i = 0; i < length(); i++) {
            Object o = opt(i);
            if (o == value || (o != null && value != null && o.toString().equals(value.toString()))) {
                return true;
            }
        }
        return false;
    }

    /** The elements as plain Java values: nested arrays become lists, objects become maps. */
    public java.util.List<Object> toRecurseList() {
        return toList();
    }

    /** The elements, with nested arrays as lists and objects kept as they are. */
    public java.util.List<Object> toSimpleRecurseList() {
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (int i = 0; i < length(); i++) {
            Object o = opt(i);
            list.add(o instanceof JSONArray ? ((JSONArray) o).toSimpleRecurseList() : o == JSONObject.NULL ? null : o);
        }
        return list;
    }

    /** As put(value). */
    public JSONArray add(Object value) {
        return put(value);
    }

    @Override
    public JSONArray put(Object value) {
        super.put(value == null ? JSONObject.NULL : JSONObject.wrapValue(value));
        return this;
    }

    @Override
    public JSONArray put(boolean value) {
        return put((Object) value);
    }

    @Override
    public JSONArray put(int value) {
        return put((Object) value);
    }

    @Override
    public JSONArray put(long value) {
        return put((Object) value);
    }

    @Override
    public JSONArray put(double value) throws JSONException {
        return put((Object) value);
    }

    @Override
    public JSONArray put(float value) throws JSONException {
        return put((Object) value);
    }

    @Override
    public JSONArray put(Collection<?> value) {
        return put((Object) value);
    }

    @Override
    public JSONArray put(Map<?, ?> value) {
        return put((Object) value);
    }

    @Override
    public JSONArray put(int index, Object value) throws JSONException {
        try {
            super.put(index, value == null ? JSONObject.NULL : JSONObject.wrapValue(value));
        } catch (org.json.JSONException e) {
            throw JSONObject.translate(e);
        }
        return this;
    }

    @Override
    public JSONArray put(int index, boolean value) throws JSONException {
        return put(index, (Object) value);
    }

    @Override
    public JSONArray put(int index, int value) throws JSONException {
        return put(index, (Object) value);
    }

    @Override
    public JSONArray put(int index, long value) throws JSONException {
        return put(index, (Object) value);
    }

    @Override
    public JSONArray put(int index, double value) throws JSONException {
        return put(index, (Object) value);
    }

    @Override
    public JSONArray put(int index, Collection<?> value) throws JSONException {
        return put(index, (Object) value);
    }

    @Override
    public JSONArray put(int index, Map<?, ?> value) throws JSONException {
        return put(index, (Object) value);
    }

    @Override
    public Object get(int index) throws JSONException {
        return JSONObject.translating(() -> super.get(index));
    }

    @Override
    public String getString(int index) throws JSONException {
        Object value = get(index);
        return value instanceof String ? (String) value : value.toString();
    }

    @Override
    public int getInt(int index) throws JSONException {
        return JSONObject.translating(() -> super.getInt(index));
    }

    @Override
    public long getLong(int index) throws JSONException {
        return JSONObject.translating(() -> super.getLong(index));
    }

    @Override
    public double getDouble(int index) throws JSONException {
        return JSONObject.translating(() -> super.getDouble(index));
    }

    @Override
    public boolean getBoolean(int index) throws JSONException {
        return JSONObject.translating(() -> super.getBoolean(index));
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    @Override
    public JSONArray getJSONArray(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
    }

    @Override
    public JSONObject optJSONObject(int index) {
        Object value = opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    public JSONArray optJSONArray(int index) {
        Object value = opt(index);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
