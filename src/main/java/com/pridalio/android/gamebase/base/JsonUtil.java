package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON to and from objects, through Gson. org.json values and GamebaseExceptions are written as the
 * JSON of their toString().
 */
public final class JsonUtil {
    private static final JsonSerializer<Object> AS_JSON_TEXT =
            (src, type, context) -> JsonParser.parseString(src.toString());

    private static final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(JSONObject.class, AS_JSON_TEXT)
            .registerTypeHierarchyAdapter(JSONArray.class, AS_JSON_TEXT)
            .registerTypeHierarchyAdapter(GamebaseException.class, AS_JSON_TEXT)
            .create();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJSONString(Object value) {
        return gson.toJson(value);
    }

    /**
     * The string at a dotted path ("a.b.c") of a JSON object text, or null when the text is null, a
     * step is missing or the value there is not a string.
     */
    @Nullable
    public static String findString(@Nullable String json, String dottedPath) {
        if (json == null) {
            return null;
        }
        JsonElement element = JsonParser.parseString(json);
        for (String key : dottedPath.split("\\.")) {
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(key);
        }
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                ? element.getAsString() : null;
    }
}
