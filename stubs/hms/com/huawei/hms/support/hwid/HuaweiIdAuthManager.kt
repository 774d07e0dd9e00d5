// Stand-in for Huawei Account Kit (com.huawei.hms.support.hwid), which no registry serves.
// The sign-in screen's result intent carries the account (extra EXTRA_ACCOUNT); parsing it signs that
// account in on this device, and silent sign-in answers with it. Until then silent sign-in fails.
package com.huawei.hms.support.hwid

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.api.client.Status
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.result.AuthHuaweiId

object HuaweiIdAuthManager {
    const val EXTRA_ACCOUNT = "huawei_account"
    const val SIGN_IN_NEEDED = 2002

    /** The account signed in on this device. */
    var signedIn: AuthHuaweiId? = null

    @JvmStatic
    fun getService(activity: Activity, params: HuaweiIdAuthParams) = HuaweiIdAuthService(params)

    @JvmStatic
    fun parseAuthResultFromIntent(data: Intent?): Task<AuthHuaweiId> {
        val account = data?.getSerializableExtra(EXTRA_ACCOUNT) as? AuthHuaweiId
            ?: return Task.failure(ApiException(Status(SIGN_IN_NEEDED)))
        signedIn = account
        return Task.success(account)
    }
}

class HuaweiIdAuthService internal constructor(val params: HuaweiIdAuthParams) {

    fun silentSignIn(): Task<AuthHuaweiId> {
        // Unlike Account Kit, which asks HMS Core on the device for the account, this reads only
        // signedIn, so the params this service holds play no part in the answer.
        val account = HuaweiIdAuthManager.signedIn ?: return Task.failure(ApiException(Status(HuaweiIdAuthManager.SIGN_IN_NEEDED)))
        return Task.success(account)
    }

    /** The account's sign-in screen. */
    val signInIntent: Intent
        get() = Intent("com.huawei.hms.account.SIGN_IN").setPackage("com.huawei.hwid")
}
