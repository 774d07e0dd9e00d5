/*
 * Thin static wrapper over one private SharedPreferences file, fetched on every call, with typed
 * getters and setters and maps kept as JSON strings. Writes use apply, so they reach disk in the
 * background while reads in this process see them at once.
 */
package com.pelraria.business.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelraria.business.App;
import com.pelraria.lib.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/** Key-value storage in the app's SharedPreferences; maps are kept as JSON. */
public final class CommonCache {

    private static SharedPreferences prefs() {
        // Needs App.onCreate to have run, since it uses the context stored there.
        return App.getContext().getSharedPreferences("common_cache", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The stored map, or an empty one. */
    public static HashMap<String, String> getMap(String key) {
        // A key never stored passes null text to the parser.
        HashMap<String, String> map = JsonUtils.fromJson(getString(key, null), new TypeToken<HashMap<String, String>>() {
        }.getType());
        // A null parse result becomes a new empty map, so callers never get null.
        return map == null ? new HashMap<>() : map;
    }

    public static void putMap(String key, Map<String, String> map) {
        // Stored through putString as JSON text, so a map with a=1 is kept as {"a":"1"} and
        // getString on the same key returns that text.
        putString(key, new Gson().toJson(map));
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    private CommonCache() {
    }
}
