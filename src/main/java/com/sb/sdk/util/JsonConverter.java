package com.sb.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.json.JSONException;

/**
 * Turns models into JSON and back by their field names (Gson).
 */
public final class JsonConverter {

    private JsonConverter() {
    }

    public static String toJson(Object model) throws JSONException {
        try {
            return new Gson().toJson(model);
        } catch (RuntimeException e) {
            throw new JSONException(String.valueOf(e));
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * Reads the array stored under key in a JSON object, e.g. {"manufacturer": [...]}.
     */
    public static <T> T fromJsonArray(String json, Class<T> arrayType, String key) {
        return new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get(key), arrayType);
    }
}
