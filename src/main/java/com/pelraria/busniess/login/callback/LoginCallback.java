/*
 * onFailure carries the platform, a code that is -1 for local or network failures, and a message
 * that may be null.
 */
package com.pelraria.busniess.login.callback;

import com.pelraria.business.app.account.bean.LoginInfo;

/** The outcome of a login with the game's server. */
public interface LoginCallback {

    void onSuccess(LoginInfo info);

    void onFailure(int platform, int code, String msg);
}
