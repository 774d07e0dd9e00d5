/*
 * The outcome of a purchase or its recovery; no result data is carried.
 */
package com.pelraria.busniess.union.purchase

interface PurchaseCallback {
    fun onSuccess()
    fun onFailure()
}
