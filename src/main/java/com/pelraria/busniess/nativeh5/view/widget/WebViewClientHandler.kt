/*
 * Forwards two signals from the game's page. When the failing request is the main frame of this
 * handler's own WebView, the error screen is shown, but only if the host is MainGameH5Activity;
 * any other host gets nothing. Every finished page goes to the optional callback.
 */
package com.pelraria.busniess.nativeh5.view.widget

import android.app.Activity
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelraria.busniess.ktccy.activity.MainGameH5Activity

/** Tells the game screen when its page fails to load; [onPageLoaded] hears of each finished page. */
class WebViewClientHandler(
    private val activity: Activity,
    private val webView: WebView,
    private val onPageLoaded: ((String?) -> Unit)?
) : WebViewClient() {

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Failed sub-resources such as images or scripts, and errors from any other view, never
        // show the error screen.
        if (view === webView && request?.isForMainFrame == true) {
            (activity as? MainGameH5Activity)?.showNetworkError()
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The URL may be null; when no callback was given, nothing happens.
        onPageLoaded?.invoke(url)
    }
}
