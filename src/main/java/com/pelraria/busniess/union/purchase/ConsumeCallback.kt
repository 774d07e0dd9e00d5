/*
 * The outcome of consuming a purchase token: one method for success and one for failure, and
 * neither carries data.
 */
package com.pelraria.busniess.union.purchase

interface ConsumeCallback {
    fun onSuccess()
    fun onFailure()
}
