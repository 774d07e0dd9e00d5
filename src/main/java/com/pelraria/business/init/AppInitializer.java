package com.pelraria.business.init;

import com.pelraria.business.App;
import com.pelraria.busniess.login.helper.LoginHelper;
import com.pelraria.lib.common.utils.MainHandler;

/** Sets up the Huawei services once the user is logged in. */
public final class AppInitializer {

    public static void init() {
        LoginHelper.INSTANCE.init2(App.getContext());
        LoginHelper.INSTANCE.init2(null);
        LoginHelper.INSTANCE.setHandler(MainHandler.getHandler());
    }

    private AppInitializer() {
    }
}
