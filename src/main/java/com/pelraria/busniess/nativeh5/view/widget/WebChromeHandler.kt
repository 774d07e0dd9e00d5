/*
 * Relays the page's load progress and runs its file chooser. Progress goes first to the host
 * screen, but only when the host is MainGameH5Activity, and then to an optional listener. A file
 * request stores the page's callback and starts a GET_CONTENT picker for any type. The host
 * activity must pass its results to onActivityResult, which answers the stored callback and clears
 * it.
 */
package com.pelraria.busniess.nativeh5.view.widget

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.pelraria.busniess.ktccy.activity.MainGameH5Activity

/** Hands the page's load progress to the game screen and answers the page's file chooser (request code 1). */
class WebChromeHandler(private val activity: Activity) : WebChromeClient() {

    /**
     * Optional extra observer of progress; passing null to setListener removes it.
     */
    private var listener: ((Int) -> Unit)? = null
    /**
     * The page's pending chooser callback; it is non-null only between onShowFileChooser and the
     * matching result.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    fun setListener(listener: ((Int) -> Unit)?) {
        this.listener = listener
    }

    /**
     * The game screen hears first and the listener second, both with the 0 to 100 value the
     * WebView reports.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        (activity as? MainGameH5Activity)?.updateProgress(newProgress)
        listener?.invoke(newProgress)
    }

    override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean {
        // A chooser still waiting is answered with null first, so its page-side request ends
        // before the new callback replaces it.
        fileCallback?.onReceiveValue(null)
        fileCallback = callback
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 1)
        // Returning true tells the WebView that this handler keeps the callback and will answer it
        // later.
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results under other request codes are left to the caller.
        if (requestCode != 1) return
        val uri = data?.data
        // A cancelled pick, or one that returns no data URI, answers null; a successful pick
        // answers a one-element array.
        fileCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK && uri != null) arrayOf(uri) else null)
        fileCallback = null
    }
}
