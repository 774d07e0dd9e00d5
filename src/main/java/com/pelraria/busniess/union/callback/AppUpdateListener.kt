/*
 * A callback for an update check: it reports either an update along with a result code, or the
 * no-update outcome.
 */
package com.pelraria.busniess.union.callback

interface AppUpdateListener {
    fun onUpdate(code: Int)
    fun onNoUpdate()
}
