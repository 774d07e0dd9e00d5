/*
 * Only platform 7 goes on to LoginHelper.signInSilently.
 */
package com.pelraria.busniess.login.manager

import android.app.Activity
import com.pelraria.busniess.login.callback.LoginCallback
import com.pelraria.busniess.login.helper.LoginHelper

/** Starts a login on the given platform; 7 is the Huawei account. */
class LoginManager {
    fun login(activity: Activity, platform: Int, callback: LoginCallback) {
        if (platform == 7) {
            LoginHelper.signInSilently(activity, callback)
        } else {
            // Any other platform fails at once on the calling thread, with code -1 and no message.
            callback.onFailure(platform, -1, null)
        }
    }
}
