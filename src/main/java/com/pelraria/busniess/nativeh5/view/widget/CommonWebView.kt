/*
 * A web view for the game page that turns on JavaScript and DOM storage, gives the page a Bridge
 * object, and runs script in the page through callPage from any thread. The notify and send
 * methods each call one page function, with string arguments quoted as JSON. Bridge calls either
 * start native screens or answer through the page's onNativeResponse.
 */
package com.pelraria.busniess.nativeh5.view.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.pelraria.busniess.ktccy.activity.MainGameH5Activity
import com.pelraria.busniess.nativeh5.dsbridge.JsCallback
import com.pelraria.busniess.nativeh5.dsbridge.item.ItemRouter
import com.pelraria.busniess.nativeh5.dsbridge.share.JsHelper
import com.pelraria.busniess.nativeh5.dsbridge.share.ShareHandler
import org.json.JSONObject

/** The game page's web view: JavaScript on, the native bridge "ccy" registered, and calls into the page. */
class CommonWebView(context: Context) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Only an Activity context gets the bridge, since its handlers start screens and dialogs
        // from it.
        if (context is Activity) addJavascriptInterface(Bridge(context, this), "ccy")
    }

    fun resumeWebView() {
        onResume()
        resumeTimers()
    }

    fun pauseWebView() {
        onPause()
        pauseTimers()
    }

    fun notifyAuthLost() = callPage("notifyAuthLost()")

    fun notifyUserLost() = callPage("notifyUserLost()")

    fun notifyTitleChange() = callPage("notifyTitleChange()")

    fun notifyPageFinish() = callPage("notifyPageFinish()")

    /**
     * JSONObject.quote escapes quotes and backslashes, so a code such as a"b cannot end the
     * script's string early.
     */
    fun sendWxCode(code: String) = callPage("sendWxCode(${JSONObject.quote(code)})")

    fun updateNickname(nickname: String) = callPage("updateNickname(${JSONObject.quote(nickname)})")

    fun handleBack() = callPage("handleBack()")

    /**
     * Forwards the result to the page as two numbers and the data URI string, or an empty string
     * when there is no data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        callPage("onActivityResult($requestCode,$resultCode,${JSONObject.quote(data?.dataString ?: "")})")

    /**
     * evaluateJavascript has to run on the UI thread, so calls from other threads are posted to
     * this view's queue.
     */
    fun callPage(script: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null)
        else post { evaluateJavascript(script, null) }
    }

    /** What the page calls; each method takes the call's JSON text. */
    class Bridge(private val activity: Activity, private val webView: CommonWebView) {

        private val jsHelper = JsHelper()

        private val callback = object : JsCallback<String> {
            // Wraps the whole response as one quoted string argument.
            override fun onResult(response: String) = webView.callPage("onNativeResponse(${JSONObject.quote(response)})")
        }

        /**
         * Bridge methods run on a background thread of the web view, and malformed JSON throws
         * there.
         */
        @JavascriptInterface
        fun openItem(json: String) = ItemRouter.openItem(JSONObject(json), activity)

        @JavascriptInterface
        fun shareImage(json: String) = ShareHandler().shareImage(JSONObject(json), activity)

        @JavascriptInterface
        fun shareWebpage(json: String) = ShareHandler().shareWebpage(JSONObject(json), activity)

        @JavascriptInterface
        fun fetchShareUrl(json: String) = ShareHandler().fetchShareUrl(JSONObject(json), jsHelper, callback)

        /** The page's daily sign-in: {"beans": n}. */
        @JavascriptInterface
        fun dailySignIn(json: String) {
            // A missing or non-numeric beans value reads as 0.
            val beans = JSONObject(json).optInt("beans")
            // Moved to the UI thread because bridge calls arrive on a background thread; on any
            // other activity type nothing happens.
            activity.runOnUiThread { (activity as? MainGameH5Activity)?.showSignInReward(beans) }
        }
    }
}
