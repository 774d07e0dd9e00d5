/*
 * Runs tasks on a shared cached pool, which creates threads as needed and reuses idle ones. All
 * threads are named "worker" and are daemons, so they never keep the JVM alive.
 */
package com.pelraria.lib.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "worker");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    private ThreadUtils() {
    }
}
