/*
 * Checks the phone-state permission against the application context and reports it as a
 * "permission" statistic.
 */
package com.pelraria.business.analytics.report;

import android.Manifest;

import com.pelraria.business.App;
import com.pelraria.business.permission.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

/** Reports whether the phone-state permission is granted. */
public final class PermissionStatReporter {

    public static void report() {
        Map<String, String> figures = new HashMap<>();
        // Needs App.onCreate to have run, since the check uses the context stored there.
        boolean granted = PermissionUtil.hasPermissions(App.getContext(), new String[]{Manifest.permission.READ_PHONE_STATE});
        // Sent as the text 1 or 0, not as a boolean.
        figures.put("read_phone_state", granted ? "1" : "0");
        EventReporter.send("permission", figures);
    }

    private PermissionStatReporter() {
    }
}
