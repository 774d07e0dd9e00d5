// Stand-in for Huawei IAP's entities (com.huawei.hms.iap.entity), which no registry serves.
package com.huawei.hms.iap.entity

import com.huawei.hms.support.api.client.Status
import org.json.JSONObject

class IsEnvReadyResult

class PurchaseIntentReq {
    var productId: String? = null
    var priceType = 0
}

class PurchaseIntentResult(val status: Status)

class OwnedPurchasesReq {
    var priceType = 0
    var continuationToken: String? = null
}

class OwnedPurchasesResult(val inAppPurchaseDataList: List<String>, val inAppSignature: List<String>)

class ConsumeOwnedPurchaseReq {
    var purchaseToken: String? = null
}

class ConsumeOwnedPurchaseResult

/** The payment screen's outcome: 0 paid, 60000 cancelled. */
class PurchaseResultInfo(val returnCode: Int, val inAppPurchaseData: String, val inAppDataSignature: String)

/** A purchase as JSON: productId, purchaseToken, purchaseState (0 paid). */
class InAppPurchaseData(json: String?) {
    private val data = JSONObject(json ?: "")
    val productId: String = data.optString("productId")
    val purchaseToken: String = data.optString("purchaseToken")
    val purchaseState = data.optInt("purchaseState", -1)
}
