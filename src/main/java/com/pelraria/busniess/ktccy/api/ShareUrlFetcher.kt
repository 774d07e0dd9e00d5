/*
 * Posts the login token and the page's from and qid values, with the common fields, to the share
 * address. It decodes the Base64 reply into a CommonBean of strings and passes its url to the
 * listener, on the main thread and only on success.
 */
package com.pelraria.busniess.ktccy.api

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

/** Asks the server for the link that a share points at. */
class ShareUrlFetcher {

    interface ShareUrlListener {
        fun onUrlFetched(url: String)
    }

    fun fetch(from: String, qid: String, listener: ShareUrlListener) {
        val params = HashMap(CommonParams.getCommonParams())
        // Sent as an empty string when nobody is logged in.
        params["lt"] = AccountManager.getInstance(App.getContext()).loginToken
        params["from"] = from
        params["qid"] = qid
        HttpClient.request(ApiConstants.SHARE_URL, params, object : HttpCallback {
            override fun onSuccess(body: String?) {
                val bean = JsonUtils.fromJson<CommonBean<HashMap<String, String>>>(
                    ResponseDecoder.decode(body), object : TypeToken<CommonBean<HashMap<String, String>>>() {}.type
                )
                val url = bean?.data?.get("url")
                // Anything else, such as a non-zero code, no url, an undecodable reply or a
                // network failure, ends without calling the listener, so callers must not wait on
                // it.
                if (bean?.code == 0 && !url.isNullOrEmpty()) listener.onUrlFetched(url)
            }

            override fun onFailure(error: String?) {
            }
        })
    }
}
