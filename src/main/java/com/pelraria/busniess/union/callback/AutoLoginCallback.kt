/*
 * A success-only callback for an automatic login; a failure gets no call through it.
 */
package com.pelraria.busniess.union.callback

interface AutoLoginCallback {
    fun onSuccess()
}
