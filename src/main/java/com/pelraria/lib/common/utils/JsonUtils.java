/*
 * Wraps one shared Gson instance, which is thread-safe, so parsing can run on any thread. Taking a
 * Type rather than a Class allows generic targets such as lists.
 */
package com.pelraria.lib.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class JsonUtils {

    private static final Gson GSON = new Gson();

    /** The parsed value, or null for empty or malformed JSON. */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) return null;
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private JsonUtils() {
    }
}
