/*
 * CommonWebView passes the response back into the page as a quoted string.
 */
package com.pelraria.busniess.nativeh5.dsbridge

/** Hands a bridge call's response back to the page. */
interface JsCallback<T> {
    fun onResult(response: String)
}
