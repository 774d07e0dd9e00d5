/*
 * A contract for a store purchase flow. Each call that may show UI takes an Activity. Results come
 * back through ConsumeCallback and PurchaseCallback rather than as return values, and consumption
 * is keyed by the purchase token.
 */
package com.pelraria.busniess.union.purchase

import android.app.Activity
import android.content.Intent

/** Buying through the store, with server checks and the repair of purchases left unchecked. */
interface PurchaseRecovery {
    fun createOrder(activity: Activity, id: String)
    fun startPurchase(activity: Activity, params: Map<String, String>)
    fun handlePurchaseData(activity: Activity, inAppPurchaseDataStr: String, inAppPurchaseDataSignature: String)
    fun consumePurchase(purchaseToken: String, callback: ConsumeCallback?)
    /**
     * needCheckOwned defaults to true only for Kotlin callers; Java sees only the full signature
     * and must pass all five arguments.
     */
    fun recoverPurchase(purchaseData: String?, orderId: String?, hwId: String?, callback: PurchaseCallback?, needCheckOwned: Boolean = true)
    fun handlePurchaseResult(activity: Activity, data: Intent)
    fun restoreOwnedPurchases(activity: Activity, callback: PurchaseCallback?)
}
