package com.pelraria.business.utils;

import com.pelraria.business.common.storage.prefs.CommonCache;
import com.pelraria.lib.common.utils.DateUtils2;

/** Process-wide screen state. */
public final class AppState {

    public static boolean isSignInDialogShowing;

    /** The daily sign-in dialog shows once a day, and never twice at once. */
    public static boolean canShowSignIn() {
        return !isSignInDialogShowing && !DateUtils2.isToday(CommonCache.getLong("key_signin_day", 0L));
    }

    private AppState() {
    }
}
