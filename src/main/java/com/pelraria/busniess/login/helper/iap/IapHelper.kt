/*
 * Wraps the IapClient calls so that each one sends its result or its exception to one
 * ResultCallback through the task's listeners.
 */
package com.pelraria.busniess.login.helper.iap

import com.huawei.hmf.tasks.Task
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult

/** The in-app purchase calls, each answered through a ResultCallback. */
object IapHelper {

    fun checkEnvReady(client: IapClient?, callback: ResultCallback<IsEnvReadyResult>) {
        // A null client makes every call here a no-op, and the callback is never invoked.
        client?.isEnvReady()?.answer(callback)
    }

    fun createPurchaseIntent(client: IapClient?, productId: String, priceType: Int, callback: ResultCallback<PurchaseIntentResult>) {
        val req = PurchaseIntentReq()
        req.productId = productId
        req.priceType = priceType
        client?.createPurchaseIntent(req)?.answer(callback)
    }

    fun queryOwnedPurchases(client: IapClient?, priceType: Int, continuationToken: String, callback: ResultCallback<OwnedPurchasesResult>) {
        val req = OwnedPurchasesReq()
        req.priceType = priceType
        req.continuationToken = continuationToken
        client?.obtainOwnedPurchases(req)?.answer(callback)
    }

    private fun <T> Task<T>.answer(callback: ResultCallback<T>) {
        // Both listeners go on the same task, so one of onSuccess and onFailure runs for each call
        // whose task completes.
        addOnSuccessListener { callback.onSuccess(it) }.addOnFailureListener { callback.onFailure(it) }
    }
}
