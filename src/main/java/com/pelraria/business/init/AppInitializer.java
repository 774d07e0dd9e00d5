/*
 * Hands LoginHelper the application context and the main-thread handler; it must run after
 * App.onCreate, since the context comes from App.
 */
package com.pelraria.business.init;

import com.pelraria.business.App;
import com.pelraria.busniess.login.helper.LoginHelper;
import com.pelraria.lib.common.utils.MainHandler;

/** Sets up the Huawei services once the user is logged in. */
public final class AppInitializer {

    public static void init() {
        LoginHelper.INSTANCE.init(App.getContext());
        LoginHelper.INSTANCE.init(null);
        LoginHelper.INSTANCE.setHandler(MainHandler.getHandler());
    }

    private AppInitializer() {
    }
}
