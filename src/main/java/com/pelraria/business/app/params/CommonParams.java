/*
 * Builds lazily, once, the package name, version name and a fixed channel that every request
 * starts from, then returns the same read-only map on every later call.
 */
package com.pelraria.business.app.params;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelraria.business.App;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The fields every request carries; callers copy them and add their own. */
public final class CommonParams {

    private static Map<String, String> params;

    /**
     * Synchronized so two threads cannot both build the map; it needs App.onCreate to have run,
     * since the context comes from App.
     */
    public static synchronized Map<String, String> getCommonParams() {
        if (params == null) {
            Context context = App.getContext();
            Map<String, String> map = new HashMap<>();
            map.put("pkg", context.getPackageName());
            try {
                map.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the version is still sent, as an empty string.
                map.put("version", "");
            }
            map.put("channel", "huawei");
            // Read-only, so callers must copy it into their own map before adding fields, as the
            // request code does with new HashMap.
            params = Collections.unmodifiableMap(map);
        }
        return params;
    }

    private CommonParams() {
    }
}
