/*
 * Runs a Huawei in-app purchase from start to finish: it creates a server order, marks it for
 * HUAWEIPAY, checks the IAP environment, opens the Huawei payment screen, and sends the returned
 * purchase token to the server to be verified. Interrupted payments and failed verifications are
 * kept in a cached map under KEY_UNION_HW_CHECK, keyed by purchase token or by tempTokenKey.
 * restoreOwnedPurchases later reads that map to replay or consume owned purchases. The singleton's
 * fields hold the shared state: the IapClient, the current orderId and hwId, and the login-retry
 * and pending-retry flags. Calls are expected in the order createOrder, startPurchase, payment
 * screen, handlePurchaseResult, recoverPurchase.
 */
package com.pelraria.busniess.login.helper

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.pelraria.business.App
import com.pelraria.business.ApiConstants
import com.pelraria.business.app.account.manager.AccountManager
import com.pelraria.business.app.account.bean.LoginInfo
import com.pelraria.business.app.bean.CommonBean
import com.pelraria.business.app.observer.AppObservable
import com.pelraria.business.codec.ResponseDecoder
import com.pelraria.business.http.HttpCallback
import com.pelraria.business.http.HttpClient
import com.pelraria.business.common.storage.prefs.CommonCache
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.busniess.ktccy.manager.KtccyManager
import com.pelraria.busniess.login.callback.LoginCallback
import com.pelraria.busniess.login.manager.LoginManager
import com.pelraria.busniess.login.helper.iap.IapHelper
import com.pelraria.busniess.login.helper.iap.ResultCallback
import com.pelraria.busniess.pay.bean.H5OrderBean
import com.pelraria.busniess.union.purchase.ConsumeCallback
import com.pelraria.busniess.union.purchase.PurchaseCallback
import com.pelraria.busniess.union.purchase.PurchaseRecovery
import com.pelraria.lib.common.utils.JsonUtils
import com.pelraria.lib.common.utils.MainHandler
import com.pelraria.lib.common.utils.NetworkUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * Being an object, every caller shares one set of fields, so starting a second purchase overwrites
 * the orderId and hwId of the first.
 */
object HwPurchaseHelper : PurchaseRecovery {

    /**
     * Created lazily from an Activity; handlePurchaseResult returns without doing anything while
     * this is still null.
     */
    private var iapClient: IapClient? = null
    private var orderId: String? = null
    /**
     * Besides identifying the order, hwId is passed as the product id when the purchase intent is
     * requested.
     */
    private var hwId: String? = null
    /**
     * Time of the last accepted createOrder call, used to drop repeated taps.
     */
    private var lastCallTime: Long = 0
    /**
     * Flips on each successful login after status 60050, so only every other login starts the
     * purchase again.
     */
    private var loginRetried = false
    /**
     * Written by handlePurchaseResult and only read back through isPendingRetry.
     */
    private var pendingRetry = false
    /**
     * Cache-map key for the placeholder record saved before the payment screen opens, so it never
     * clashes with a real purchase token.
     */
    private var tempTokenKey: String = "purchase_token_tmp"

    fun getOrderId(): String? = orderId
    fun getHwId(): String? = hwId
    fun setLoginRetried(value: Boolean) { loginRetried = value }
    fun isLoginRetried(): Boolean = loginRetried
    fun setPendingRetry(value: Boolean) { pendingRetry = value }
    fun isPendingRetry(): Boolean = pendingRetry
    fun getTempTokenKey(): String = tempTokenKey

    override fun createOrder(activity: Activity, id: String) {
        // Ignore repeated requests within 3 seconds
        if (System.currentTimeMillis() - lastCallTime < 3000) {
            return
        }
        lastCallTime = System.currentTimeMillis()
        val params = HashMap<String, String>()
        params["lt"] = AccountManager.getInstance(App.getContext()).loginToken
        params["id"] = id
        // OrderQueryCallback receives this same map and clears it to build the pay request.
        HttpClient.request(ApiConstants.ORDER_CREATE, params, OrderQueryCallback(params, activity))
    }

    /**
     * Expects the keys "hwId" and "orderId"; if hwId is missing, EnvCheckCallback later does
     * nothing.
     */
    override fun startPurchase(activity: Activity, params: Map<String, String>) {
        hwId = params["hwId"]
        orderId = params["orderId"]
        checkEnvironment(activity, EnvCheckCallback(activity, params))
    }

    /**
     * Works from the stored orderId and hwId, so it only has an effect after startPurchase in the
     * same process; it passes on only purchases whose state is 0.
     */
    override fun handlePurchaseData(activity: Activity, inAppPurchaseDataStr: String, inAppPurchaseDataSignature: String) {
        try {
            val purchaseData = InAppPurchaseData(inAppPurchaseDataStr)
            if (purchaseData.purchaseState != 0) return
            recoverPurchase(inAppPurchaseDataStr, orderId, hwId, null)
        } catch (e: JSONException) {
            // Malformed purchase data is ignored
        }
    }

    private fun checkEnvironment(activity: Activity, callback: ResultCallback<IsEnvReadyResult>) {
        // A new client replaces any earlier one here, and handlePurchaseResult later parses the
        // result with this client.
        iapClient = Iap.getIapClient(activity)
        IapHelper.checkEnvReady(iapClient, callback)
    }

    private fun requestPurchaseIntent(activity: Activity, productId: String) {
        if (iapClient == null) {
            iapClient = Iap.getIapClient(activity)
        }
        val productType = 0
        IapHelper.createPurchaseIntent(iapClient, productId, productType, PurchaseIntentCallback(activity))
    }

    /**
     * Builds its own client from the application context rather than using iapClient, so it works
     * without an Activity; a null callback is allowed.
     */
    override fun consumePurchase(purchaseToken: String, callback: ConsumeCallback?) {
        val req = ConsumeOwnedPurchaseReq()
        req.purchaseToken = purchaseToken
        Iap.getIapClient(App.getContext())
            .consumeOwnedPurchase(req)
            .addOnSuccessListener(ConsumeSuccessListener(callback))
            .addOnFailureListener(ConsumeFailureListener(callback))
    }

    private class ConsumeSuccessListener(private val callback: ConsumeCallback?) : OnSuccessListener<ConsumeOwnedPurchaseResult> {
        override fun onSuccess(result: ConsumeOwnedPurchaseResult) {
            onConsumed(result)
        }
        fun onConsumed(ownedPurchaseResult: ConsumeOwnedPurchaseResult) {
            callback?.onSuccess()
        }
    }

    private class ConsumeFailureListener(private val callback: ConsumeCallback?) : OnFailureListener {
        override fun onFailure(e: Exception) {
            callback?.onFailure()
        }
    }

    /**
     * Returns silently, without calling the callback, when the data is empty, its state is not 0,
     * or any id or the token is empty. needCheckOwned decides whether the check result updates the
     * cached retry records.
     */
    override fun recoverPurchase(purchaseData: String?, orderId: String?, hwId: String?, callback: PurchaseCallback?, needCheckOwned: Boolean) {
        try {
            if (TextUtils.isEmpty(purchaseData)) return
            val purchaseObj = InAppPurchaseData(purchaseData)
            if (purchaseObj.purchaseState != 0) return
            val purchaseToken = purchaseObj.purchaseToken
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(hwId)) return

            val params = HashMap<String, String>()
            params["lt"] = AccountManager.getInstance(App.getContext()).loginToken
            // The emptiness checks above make these non-null assertions hold.
            params["purchase_token"] = purchaseToken!!
            params["huawei_id"] = hwId!!
            params["order_id"] = orderId!!
            HttpClient.request(ApiConstants.HW_PURCHASE_CHECK, params, PurchaseCheckCallback(needCheckOwned, purchaseToken, callback, orderId, hwId))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only the 0 branch goes on to verification. The three toast branches keep the tempTokenKey
     * placeholder, so a later restoreOwnedPurchases can still match the owned purchase to its
     * order. Every other branch drops the placeholder.
     */
    override fun handlePurchaseResult(activity: Activity, data: Intent) {
        val purchaseResult = iapClient?.parsePurchaseResultInfoFromIntent(data) ?: return
        val returnCode = purchaseResult.returnCode
        val inAppPurchaseData = purchaseResult.inAppPurchaseData
        val inAppPurchaseDataSignature = purchaseResult.inAppDataSignature
        when (returnCode) {
            -1, 30005, 30006, 30012, 30013 -> {
                pendingRetry = true
                ToastUtils.show("购买异常，请确保网络正常后重新进入游戏，我们会自动为您补单")
            }
            60051 -> {
                removeRetryRecord()
                pendingRetry = true
            }
            60000 -> {
                removeRetryRecord()
                pendingRetry = false
            }
            60005 -> {
                pendingRetry = true
                ToastUtils.show("购买异常，请确保网络正常后重新进入游戏，我们会自动为您补单")
            }
            0 -> {
                pendingRetry = false
                removeRetryRecord()
                handlePurchaseData(activity, inAppPurchaseData, inAppPurchaseDataSignature)
            }
            30002, 30008 -> {
                pendingRetry = true
                ToastUtils.show("购买异常，请确保网络正常后重新进入游戏，我们会自动为您补单")
            }
            30101 -> {
                pendingRetry = false
                removeRetryRecord()
                ToastUtils.show("您的华为账号已切换，不能进行支付操作！")
            }
            else -> removeRetryRecord()
        }
    }

    // Records a failed verification; once it has been retried twice the purchase is consumed and forgotten
    private fun updateRetryRecord(purchaseToken: String, orderId: String, hwId: String) {
        // Each value is a JSON string holding retry_times, purchase_token, order_id and huawei_id.
        val cacheMap = CommonCache.getMap("KEY_UNION_HW_CHECK")
        if (cacheMap.containsKey(purchaseToken)) {
            val json = JSONObject(cacheMap[purchaseToken])
            var retryTimes = json.optInt("retry_times")
            // Trace: the first failure stores retry_times 0, the second and third raise it to 1
            // and 2, and the fourth finds 2, so it consumes the purchase and deletes its record.
            if (retryTimes >= 2) {
                consumePurchase(purchaseToken, null)
                cacheMap.remove(purchaseToken)
                // Deletes the key when the map is empty instead of storing an empty map, matching
                // the other writers.
                if (cacheMap.isEmpty()) {
                    CommonCache.remove("KEY_UNION_HW_CHECK")
                } else {
                    CommonCache.putMap("KEY_UNION_HW_CHECK", cacheMap)
                }
            } else {
                retryTimes++
                json.put("retry_times", retryTimes.toString())
                cacheMap[purchaseToken] = json.toString()
                CommonCache.putMap("KEY_UNION_HW_CHECK", cacheMap)
            }
        } else {
            val json = JSONObject()
            json.put("retry_times", 0)
            json.put("purchase_token", purchaseToken)
            json.put("order_id", orderId)
            json.put("huawei_id", hwId)
            cacheMap[purchaseToken] = json.toString()
            CommonCache.putMap("KEY_UNION_HW_CHECK", cacheMap)
        }
    }

    override fun restoreOwnedPurchases(activity: Activity, callback: PurchaseCallback?) {
        // Without a network it returns without calling the callback.
        if (!NetworkUtils.isNetworkConnected(activity)) return
        if (iapClient == null) iapClient = Iap.getIapClient(activity)
        IapHelper.queryOwnedPurchases(iapClient, 0, "", OwnedPurchasesCallback(callback))
    }

    // Drops the placeholder record saved before the payment screen was opened
    private fun removeRetryRecord() {
        val cacheMap = CommonCache.getMap("KEY_UNION_HW_CHECK")
        // Touches only the placeholder entry; per-token records are left for
        // restoreOwnedPurchases.
        if (!cacheMap.containsKey(tempTokenKey)) return
        cacheMap.remove(tempTokenKey)
        if (cacheMap.isEmpty()) CommonCache.remove("KEY_UNION_HW_CHECK")
        else CommonCache.putMap("KEY_UNION_HW_CHECK", cacheMap)
    }

    /**
     * checkServer is the caller's needCheckOwned flag. When it is true, a verified token's record
     * is deleted and a failed one is counted through updateRetryRecord.
     */
    private class PurchaseCheckCallback(
        private val checkServer: Boolean,
        private val purchaseToken: String,
        private val callback: PurchaseCallback?,
        private val orderId: String,
        private val hwId: String
    ) : HttpCallback {
        override fun onSuccess(result: String?) {
            if (TextUtils.isEmpty(result)) return
            val returnBean = JsonUtils.fromJson<CommonBean<HashMap<String, String>>>(
                ResponseDecoder.decode(result), CheckResultType().type
            )
            if (returnBean != null && returnBean.code == 0) {
                // The one shared RefreshTask runs 2 s later, once for each successful
                // verification.
                MainHandler.getHandler().postDelayed(RefreshTask, 2000)
                if (checkServer) {
                    val cacheMap = CommonCache.getMap("KEY_UNION_HW_CHECK")
                    if (cacheMap != null && cacheMap.size > 0 && cacheMap.containsKey(purchaseToken)) {
                        cacheMap.remove(purchaseToken)
                        CommonCache.putMap("KEY_UNION_HW_CHECK", cacheMap)
                    }
                }
                callback?.onSuccess()
            } else {
                if (checkServer) {
                    updateRetryRecord(purchaseToken, orderId, hwId)
                }
                callback?.onFailure()
            }
        }
        override fun onFailure(error: String?) {
            if (checkServer) {
                updateRetryRecord(purchaseToken, orderId, hwId)
            }
            callback?.onFailure()
        }
    }

    /**
     * The TypeToken subclass keeps the generic type information that Gson needs to parse
     * CommonBean<HashMap>.
     */
    private class CheckResultType : TypeToken<CommonBean<HashMap<String, String>>>()
    private class RefreshRunnable : Runnable {
        override fun run() {
            // Ignores the returned code and gold and sends event 39 whatever the refresh result.
            KtccyManager.refresh(object : KtccyManager.KtccyListener {
                override fun callback(code: Int, gold: Int) {
                    AppObservable.getInstance().notifyEvent(39)
                }
            })
        }
    }

    private val RefreshTask = RefreshRunnable()

    /**
     * Runs two requests in a row, order creation and then order pay; failures and non-zero codes
     * at either step end the flow without a message.
     */
    private class OrderQueryCallback(
        private val params: HashMap<String, String>,
        private val activity: Activity
    ) : HttpCallback {
        override fun onSuccess(result: String?) {
            if (TextUtils.isEmpty(result)) return
            val returnBean = JsonUtils.fromJson<CommonBean<H5OrderBean>>(
                ResponseDecoder.decode(result), OrderBeanType().type
            )
            if (returnBean != null && returnBean.code == 0 && returnBean.data != null) {
                val orderBean = returnBean.data!!
                val orderId = orderBean.order_id
                val hwId = orderBean.huawei_id
                // The map from createOrder is reused, so its old "id" entry is cleared before the
                // pay fields go in.
                params.clear()
                params["lt"] = AccountManager.getInstance(App.getContext()).loginToken
                params["order_id"] = orderId
                params["payment"] = "HUAWEIPAY"
                HttpClient.request(ApiConstants.ORDER_PAY, params, object : HttpCallback {
                    override fun onSuccess(result: String?) {
                        if (TextUtils.isEmpty(result)) return
                        val returnBean = JsonUtils.fromJson<CommonBean<HashMap<String, String>>>(
                            ResponseDecoder.decode(result), MapResultType().type
                        )
                        if (returnBean != null && returnBean.code == 0) {
                            val callbackParams = HashMap<String, String>(3)
                            callbackParams["orderId"] = orderId
                            callbackParams["hwId"] = hwId
                            // The keys match the ones startPurchase reads, and startPurchase
                            // starts the environment check.
                            HwPurchaseHelper.startPurchase(activity, callbackParams)
                        }
                    }
                    override fun onFailure(error: String?) {}
                })
            }
        }
        override fun onFailure(error: String?) {}

        private class MapResultType : TypeToken<CommonBean<HashMap<String, String>>>()
        private class OrderBeanType : TypeToken<CommonBean<H5OrderBean>>()
    }

    /**
     * Matches the purchases Huawei reports as owned against the cached records and either verifies
     * or consumes each one.
     */
    private class OwnedPurchasesCallback(
        private val callback: PurchaseCallback?
    ) : ResultCallback<OwnedPurchasesResult> {
        override fun onSuccess(result: OwnedPurchasesResult?) {
            if (result == null) return
            if (result.inAppPurchaseDataList == null) return
            val purchaseList = result.inAppPurchaseDataList
            val signatures = result.inAppSignature
            val cacheMap = CommonCache.getMap("KEY_UNION_HW_CHECK")
            if (cacheMap == null) return
            val tempConflict = cacheMap.containsKey(tempTokenKey)
            // Each owned purchase is checked against the single order stored in the placeholder.
            if (tempConflict) {
                // A payment was started but never confirmed: verify every owned purchase against that order
                for (i in purchaseList.indices) {
                    // The placeholder is parsed again for each purchase; without an order_id or
                    // huawei_id the purchase is skipped.
                    val json = JSONObject(cacheMap[tempTokenKey])
                    val orderId = json.optString("order_id")
                    val hwId = json.optString("huawei_id")
                    if (orderId == "" || hwId == "") continue
                    val data = purchaseList[i]
                    val token = InAppPurchaseData(data).purchaseToken
                    if (token == "") continue
                    // Passes false, so these checks do not touch retry records; failures are
                    // ignored and each success reaches the outer callback.
                    recoverPurchase(data, orderId, hwId, object : PurchaseCallback {
                        override fun onSuccess() { callback?.onSuccess() }
                        override fun onFailure() {}
                    }, false)
                }
                // The placeholder is deleted once the requests are sent, without waiting for their
                // results.
                cacheMap.remove(tempTokenKey)
                if (cacheMap.size > 0) {
                    CommonCache.putMap("KEY_UNION_HW_CHECK", cacheMap)
                } else {
                    CommonCache.remove("KEY_UNION_HW_CHECK")
                }
            } else {
                for (i in purchaseList.indices) {
                    val data = purchaseList[i]
                    val token = InAppPurchaseData(data).purchaseToken
                    if (TextUtils.isEmpty(token)) continue
                    // Purchases without a stored record are consumed
                    if (cacheMap.size <= 0 || !cacheMap.containsKey(token) ||
                        TextUtils.isEmpty(cacheMap[token])) {
                        consumePurchase(token, null)
                        continue
                    }
                    // The order and Huawei ids come from the record saved when an earlier
                    // verification failed.
                    val json = JSONObject(cacheMap[token])
                    val orderId = json.optString("order_id")
                    val hwId = json.optString("huawei_id")
                    recoverPurchase(data, orderId, hwId, object : PurchaseCallback {
                        override fun onSuccess() { callback?.onSuccess() }
                        override fun onFailure() { callback?.onFailure() }
                    })
                }
            }
        }
        override fun onFailure(e: Exception) {
            callback?.onFailure()
        }
    }

    private class EnvCheckCallback(
        private val activity: Activity,
        private val params: Map<String, String>
    ) : ResultCallback<IsEnvReadyResult> {
        override fun onSuccess(result: IsEnvReadyResult?) {
            // Reads the singleton's hwId set by startPurchase rather than params, and uses it as
            // the product id.
            if (!TextUtils.isEmpty(hwId)) {
                requestPurchaseIntent(activity, hwId!!)
            }
        }
        override fun onFailure(e: Exception) {
            // Failures that are not IapApiException are dropped without a message.
            if (e !is IapApiException) return
            val status = e.status
            // Not signed in to a Huawei account: log in once, then retry the purchase
            if (status.statusCode == 60050) {
                // Trace: the first 60050 logs in, finds loginRetried false, sets it and retries. A
                // second 60050 logs in, finds it true, resets it and stops, so the loop ends after
                // one retry.
                LoginManager().login(activity, 7, object : LoginCallback {
                    override fun onSuccess(info: LoginInfo) {
                        if (!loginRetried) {
                            loginRetried = true
                            startPurchase(activity, params)
                        } else {
                            loginRetried = false
                        }
                    }
                    override fun onFailure(code: Int, errorCode: Int, message: String) {}
                })
            }
        }
    }

    private class PurchaseIntentCallback(
        private val activity: Activity
    ) : ResultCallback<PurchaseIntentResult> {
        override fun onSuccess(purchaseIntentResult: PurchaseIntentResult?) {
            if (purchaseIntentResult == null) return
            val status = purchaseIntentResult.status
            // Without a resolution the payment screen never opens and nothing is reported.
            if (status.hasResolution()) {
                try {
                    // Its callback saves a tempTokenKey placeholder with the order and Huawei ids
                    // before the screen opens, so an interrupted payment can be matched later.
                    PurchaseRetryHelper.retryPendingPurchase(
                        getOrderId(),
                        getHwId()
                    ) { orderId, hwId ->
                        updateRetryRecord(tempTokenKey, orderId, hwId)
                    }
                    // The outcome returns to the Activity with request code 6666, and
                    // handlePurchaseResult parses an Intent of this kind.
                    status.startResolutionForResult(activity, 6666)
                } catch (e: IntentSender.SendIntentException) {
                    ToastUtils.show("支付失败")
                }
            }
        }
        override fun onFailure(e: Exception) {
            if (e !is IapApiException) return
            // Any non-IAP failure is dropped without a message.
            ToastUtils.show("创建订单失败")
        }
    }
}
