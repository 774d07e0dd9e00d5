/*
 * Checks runtime permissions one by one against a context, stopping at the first one that is not
 * granted.
 */
package com.pelraria.business.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array leaves nothing to check, so the result is true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private PermissionUtil() {
    }
}
