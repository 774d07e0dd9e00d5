// Stand-in for Huawei Account Kit's sign-in parameters, which no registry serves: the scopes asked for.
package com.huawei.hms.support.hwid.request

class HuaweiIdAuthParams internal constructor(val scopes: Set<String>) {
    companion object {
        @JvmField
        val DEFAULT_AUTH_REQUEST_PARAM_GAME = HuaweiIdAuthParams(setOf("game"))
    }
}

class HuaweiIdAuthParamsHelper(params: HuaweiIdAuthParams) {
    private val scopes = params.scopes.toMutableSet()

    fun setId() = apply { scopes += "openid" }

    fun setUid() = apply { scopes += "uid" }

    fun createParams() = HuaweiIdAuthParams(scopes)
}
