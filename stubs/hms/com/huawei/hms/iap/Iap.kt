// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no registry serves.
// It answers unpaid: the payment screen comes back cancelled (60000) and nothing is owned, unless the
// buyer's own call `IapClient.payNext()` has paid the next payment. Paid purchases stay owned until consumed.
// Without a signed-in Huawei account the environment check fails with 60050.
package com.huawei.hms.iap

import android.content.Context
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.support.api.client.Status
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import org.json.JSONObject
import java.util.UUID

object Iap {
    @JvmStatic
    fun getIapClient(context: Context) = IapClient()
}

class IapApiException(status: Status) : ApiException(status)

class IapClient internal constructor() {

    fun isEnvReady(): Task<IsEnvReadyResult> =
        if (HuaweiIdAuthManager.signedIn == null) Task.failure(IapApiException(Status(60050)))
        else Task.success(IsEnvReadyResult())

    /** The payment screen for the product. */
    fun createPurchaseIntent(req: PurchaseIntentReq): Task<PurchaseIntentResult> {
        pendingProduct = req.productId
        val pay = Intent(PAY_ACTION).putExtra("productId", req.productId)
        return Task.success(PurchaseIntentResult(Status(0, pay)))
    }

    /**
     * The intent is ignored and the outcome comes from this class's own flags; the public
     * IapClient reads the outcome from the intent that the payment screen returns.
     */
    fun parsePurchaseResultInfoFromIntent(data: Intent?): PurchaseResultInfo {
        val product = pendingProduct
        pendingProduct = null
        if (product == null || !paid) return PurchaseResultInfo(60000, "", "")
        paid = false
        val purchase = JSONObject().put("productId", product).put("purchaseToken", UUID.randomUUID().toString())
            .put("purchaseState", 0).toString()
        owned += purchase
        return PurchaseResultInfo(0, purchase, "")
    }

    /**
     * The request is ignored, all owned purchases come in one answer and every signature is empty;
     * the public client pages results by continuation token and signs each purchase.
     */
    fun obtainOwnedPurchases(req: OwnedPurchasesReq): Task<OwnedPurchasesResult> =
        Task.success(OwnedPurchasesResult(owned.toList(), owned.map { "" }))

    fun consumeOwnedPurchase(req: ConsumeOwnedPurchaseReq): Task<ConsumeOwnedPurchaseResult> =
        if (owned.removeIf { InAppPurchaseData(it).purchaseToken == req.purchaseToken }) Task.success(ConsumeOwnedPurchaseResult())
        else Task.failure(IapApiException(Status(60051)))

    companion object {
        const val PAY_ACTION = "com.huawei.hms.iap.PAY"

        /** Purchases paid and not yet consumed. */
        val owned = ArrayList<String>()
        private var pendingProduct: String? = null
        private var paid = false

        /** The buyer pays the next payment screen. */
        fun payNext() {
            paid = true
        }
    }
}
