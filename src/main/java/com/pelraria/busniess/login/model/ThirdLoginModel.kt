/*
 * Sends a sign-in's platform, uid, unionid and nickname, with the common fields, to the login
 * address and decodes the Base64 reply. On success it stores the returned token through
 * AccountManager before telling the callback. Every path ends in exactly one callback call, on the
 * main thread.
 */
package com.pelraria.busniess.login.model

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.pelraria.business.ApiConstants
import com.pelraria.business.app.account.bean.LoginInfo
import com.pelraria.business.app.account.manager.AccountManager
import com.pelraria.business.app.bean.CommonBean
import com.pelraria.business.app.params.CommonParams
import com.pelraria.business.codec.ResponseDecoder
import com.pelraria.business.http.HttpCallback
import com.pelraria.business.http.HttpClient
import com.pelraria.busniess.login.callback.LoginCallback
import com.pelraria.lib.common.utils.JsonUtils

/** Logs a third-party account in on the game's server and keeps the login token it returns. */
class ThirdLoginModel(private val context: Context) {

    fun login(info: LoginInfo?, callback: LoginCallback) {
        // A null info still sends a request, with platform 0 and empty fields.
        val platform = info?.platform ?: 0
        val params = HashMap(CommonParams.getCommonParams())
        params["platform"] = platform.toString()
        params["uid"] = info?.oauthToken?.uid ?: ""
        params["unionid"] = info?.unionid ?: ""
        params["nickname"] = info?.nickname ?: ""
        HttpClient.request(ApiConstants.THIRD_LOGIN_URL, params, object : HttpCallback {
            override fun onSuccess(body: String?) {
                val bean = JsonUtils.fromJson<CommonBean<HashMap<String, String>>>(
                    ResponseDecoder.decode(body), object : TypeToken<CommonBean<HashMap<String, String>>>() {}.type
                )
                val token = bean?.data?.get("lt")
                // Success needs a parsed reply, code 0 and a non-empty lt; for example, code 0
                // without lt fails with code 0 and the server's msg.
                if (bean != null && bean.code == 0 && !token.isNullOrEmpty()) {
                    // Stored before onSuccess so the callback already sees isLogin as true.
                    AccountManager.getInstance(context).loginToken = token
                    callback.onSuccess(info)
                } else {
                    // An undecodable reply reports code -1 and a null message.
                    callback.onFailure(platform, bean?.code ?: -1, bean?.msg)
                }
            }

            override fun onFailure(error: String?) {
                // Network and HTTP errors also use -1, with the error text, such as "HTTP 500", as
                // the message.
                callback.onFailure(platform, -1, error)
            }
        })
    }
}
