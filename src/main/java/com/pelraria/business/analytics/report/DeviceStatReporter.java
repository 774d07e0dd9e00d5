/*
 * Collects the device's brand, model and SDK level as strings and sends them as a "device"
 * statistic through EventReporter.send, which adds the common request fields.
 */
package com.pelraria.business.analytics.report;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** Reports the device: maker, model and Android version. */
public final class DeviceStatReporter {

    public static void report() {
        Map<String, String> figures = new HashMap<>();
        figures.put("brand", Build.BRAND);
        figures.put("model", Build.MODEL);
        figures.put("os", String.valueOf(Build.VERSION.SDK_INT));
        EventReporter.send("device", figures);
    }

    private DeviceStatReporter() {
    }
}
