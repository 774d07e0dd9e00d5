/*
 * Fetches the user's gold from the server with the login token and reports a code and an amount to
 * an optional listener on the main thread.
 */
package com.pelraria.busniess.ktccy.manager

import com.google.gson.reflect.TypeToken
import com.pelraria.business.App
import com.pelraria.business.ApiConstants
import com.pelraria.business.app.account.manager.AccountManager
import com.pelraria.business.app.bean.CommonBean
import com.pelraria.business.app.params.CommonParams
import com.pelraria.business.codec.ResponseDecoder
import com.pelraria.business.http.HttpCallback
import com.pelraria.business.http.HttpClient
import com.pelraria.lib.common.utils.JsonUtils

/** The user's gold, as the server counts it. */
object KtccyManager {

    interface KtccyListener {
        fun callback(code: Int, gold: Int)
    }

    fun refresh(listener: KtccyListener?) {
        val params = HashMap(CommonParams.getCommonParams())
        params["lt"] = AccountManager.getInstance(App.getContext()).loginToken
        HttpClient.request(ApiConstants.USER_GOLD_URL, params, object : HttpCallback {
            override fun onSuccess(body: String?) {
                val bean = JsonUtils.fromJson<CommonBean<HashMap<String, Int>>>(
                    ResponseDecoder.decode(body), object : TypeToken<CommonBean<HashMap<String, Int>>>() {}.type
                )
                // An unreadable reply gives code -1, and a reply without gold gives 0, so callers
                // must check the code: (0, 0) is a real zero balance, while (-1, 0) is a failure.
                listener?.callback(bean?.code ?: -1, bean?.data?.get("gold") ?: 0)
            }

            override fun onFailure(error: String?) {
                // Network and HTTP errors give the same (-1, 0) as an unreadable reply.
                listener?.callback(-1, 0)
            }
        })
    }
}
