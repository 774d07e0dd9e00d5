/*
 * Wraps the stored login token, reading, writing and clearing it through CommonCache, and defines
 * being logged in as having a non-empty token. Logging out also broadcasts on the app event bus.
 */
package com.pelraria.business.app.account.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelraria.business.app.observer.AppObservable;
import com.pelraria.business.common.storage.prefs.CommonCache;

/** The logged-in account: the server's login token, kept in CommonCache. */
public final class AccountManager {

    private static final String KEY_LOGIN_TOKEN = "key_login_token";
    private static final AccountManager INSTANCE = new AccountManager();

    /**
     * Returns the one shared instance; the context is not used.
     */
    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getLoginToken() {
        return CommonCache.getString(KEY_LOGIN_TOKEN, "");
    }

    public void setLoginToken(String token) {
        CommonCache.putString(KEY_LOGIN_TOKEN, token);
    }

    public boolean isLogin() {
        // An empty string stored by setLoginToken counts as logged out, the same as no token at
        // all.
        return !TextUtils.isEmpty(getLoginToken());
    }

    /** Forgets the login and posts event 6, on which the game screen opens the login screen. */
    public void logout() {
        // Removal goes through apply, so later reads in this process already see no token when the
        // event below fires.
        CommonCache.remove(KEY_LOGIN_TOKEN);
        AppObservable.getInstance().notifyEvent(6);
    }

    private AccountManager() {
    }
}
