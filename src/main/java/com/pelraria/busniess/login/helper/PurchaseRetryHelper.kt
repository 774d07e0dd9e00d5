/*
 * Does nothing when either id is null or empty, so save always receives two non-empty strings.
 */
package com.pelraria.busniess.login.helper

/** Keeps a started payment retryable: hands its order and Huawei id to [save] when both are known. */
object PurchaseRetryHelper {
    fun retryPendingPurchase(orderId: String?, hwId: String?, save: (String, String) -> Unit) {
        if (!orderId.isNullOrEmpty() && !hwId.isNullOrEmpty()) save(orderId, hwId)
    }
}
