/*
 * Converts a map to a JSONObject by walking it recursively. Maps become objects with string keys,
 * and collections and arrays become JSONArrays. Null becomes JSONObject.NULL. Numbers, booleans,
 * strings and existing JSON values pass through unchanged. Any other value becomes its toString.
 */
package com.cynovio.android.util;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Turns a map into JSON, nested maps, collections and arrays included.
 */
public class Json {
    private final Map<String, Object> map;

    public Json(@NonNull Map<String, Object> map) {
        this.map = map;
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // The cast holds because a Map argument always takes the branch that returns a JSONObject.
        return (JSONObject) toJson(map);
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // String.valueOf turns non-string keys into text, so a key of 1 becomes "1" and a
                // null key becomes "null".
                json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return json;
        } else if (value instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object item : (Collection<?>) value) {
                json.put(toJson(item));
            }
            return json;
        } else if (value.getClass().isArray()) {
            JSONArray json = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                json.put(toJson(Array.get(value, i)));
            }
            return json;
        } else if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        return value.toString();
    }
}
