/*
 * One shared holder for the signed-in account, reached through get.
 */
package com.pelraria.busniess.login.helper

import com.huawei.hms.support.hwid.result.AuthHuaweiId

/** The signed-in Huawei account and its ids. */
class SignInCenter private constructor() {

    var openId: String? = null
    var unionId: String? = null

    var authHuaweiId: AuthHuaweiId? = null
        set(value) {
            field = value
            if (value != null) {
                openId = value.openId
                unionId = value.unionId
            }
        }

    companion object {
        private val instance = SignInCenter()

        @JvmStatic
        fun get() = instance
    }
}
