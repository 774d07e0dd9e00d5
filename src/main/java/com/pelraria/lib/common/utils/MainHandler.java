/*
 * Creates one main-looper Handler lazily on the first request. The method is synchronized, so two
 * threads asking at once still get the same instance.
 */
package com.pelraria.lib.common.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {

    private static Handler handler;

    /** One handler on the main looper, so callbacks posted with it can be removed with it. */
    public static synchronized Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private MainHandler() {
    }
}
