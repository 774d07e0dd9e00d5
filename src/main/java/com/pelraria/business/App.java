/*
 * Keeps the running Application in a static field so that static helpers elsewhere can get a
 * Context.
 */
package com.pelraria.business;

import android.app.Application;
import android.content.Context;

/** The application; it keeps itself so that code without a context can reach it. */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, both getters return null.
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Application application() {
        return instance;
    }
}
