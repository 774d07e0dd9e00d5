/*
 * Holds a static flag and a check that together gate the daily sign-in dialog.
 */
package com.pelraria.business.utils;

import android.text.format.DateUtils;

import com.pelraria.business.common.storage.prefs.CommonCache;

/** Process-wide screen state. */
public final class AppState {

    public static boolean isSignInDialogShowing;

    /** The daily sign-in dialog shows once a day, and never twice at once. */
    public static boolean canShowSignIn() {
        // The stored day is a time in milliseconds; the default 0 is never today, so before
        // anything is stored the dialog may show.
        return !isSignInDialogShowing && !DateUtils.isToday(CommonCache.getLong("key_signin_day", 0L));
    }

    private AppState() {
    }
}
