// Stand-in for the maker's JSON library: parses JSON text into maps (keeping the order of the
// keys), lists and plain values, with Jackson; lenient about unquoted names and single quotes.
package com.fr.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

final class JSONParser {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
            .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
            .configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, true)
            .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
            .configure(DeserializationFeature.FAIL_ON_TRAILING_TOKENS, true);

    private JSONParser() {
    }

    /** A JSONObject, a JSONArray, a String, a Number, a Boolean or JSONObject.NULL. */
    static Object parse(String source) throws JSONException {
        return toJSON(read(source));
    }

    private static Object toJSON(Object parsed) {
        if (parsed == null) {
            return JSONObject.NULL;
        }
        if (parsed instanceof java.util.Map) {
            JSONObject jo = new JSONObject();
            for (java.util.Map.Entry<?, ?> entry : ((java.util.Map<?, ?>) parsed).entrySet()) {
                jo.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
            return jo;
        }
        if (parsed instanceof java.util.List) {
            JSONArray ja = new JSONArray();
            for (Object value : (java.util.List<?>) parsed) {
                ja.put(toJSON(value));
            }
            return ja;
        }
        return parsed;
    }

    private static Object read(String source) throws JSONException {
        if (source == null) {
            throw new JSONException("Null JSON text");
        }
        try {
            return MAPPER.readValue(source, Object.class);
        } catch (JsonProcessingException e) {
            throw new JSONException(e.getOriginalMessage(), e);
        }
    }
}
