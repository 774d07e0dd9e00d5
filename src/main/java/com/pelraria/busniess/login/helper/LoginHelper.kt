/*
 * Drives Huawei account sign-in and the game-event reporting that follows it. Silent sign-in is
 * tried first. On an ApiException it falls back to the interactive sign-in intent. A successful
 * Huawei result is stored in SignInCenter, its open id is cached and encoded, and the encoded id
 * is sent to the union login endpoint, whose reply either logs in directly or opens a bind dialog
 * before handing a LoginInfo to ThirdLoginModel. After the player is fetched, a GAMEBEGIN event is
 * submitted and its transaction id starts a repeating handler task that checks the player's age
 * and play time, until a successful GAMEEND removes it. The singleton's fields carry state between
 * these steps, and handler must be assigned by the caller, since every scheduling call is skipped
 * while it is null.
 */
package com.pelraria.busniess.login.helper

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.api.HuaweiMobileServicesUtil
import com.huawei.hms.common.ApiException
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.hms.jos.JosApps
import com.huawei.hms.jos.games.Games
import com.huawei.hms.jos.games.player.Player
import com.huawei.hms.jos.games.player.PlayerExtraInfo
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack
import com.pelraria.business.App
import com.pelraria.business.ApiConstants
import com.pelraria.business.app.account.config.AccountConfig
import com.pelraria.business.app.account.bean.LoginInfo
import com.pelraria.business.app.account.bean.Oauth2AccessToken
import com.pelraria.business.app.bean.CommonBean
import com.pelraria.business.codec.ResponseDecoder
import com.pelraria.business.http.HttpCallback
import com.pelraria.business.http.HttpClient
import com.pelraria.business.common.storage.prefs.CommonCache
import com.pelraria.business.utils.StrEncoder
import com.pelraria.busniess.login.view.LoginListenerHolder
import com.pelraria.busniess.login.callback.LoginCallback
import com.pelraria.busniess.login.model.ThirdLoginModel
import com.pelraria.busniess.union.dialog.UnionBindDialog
import com.pelraria.busniess.union.callback.AppUpdateListener
import com.pelraria.busniess.union.callback.AutoLoginCallback
import com.pelraria.busniess.union.callback.UnionCloseListener
import com.pelraria.busniess.union.bean.UnionLoginBean
import com.pelraria.identify.dialog.AntiImmaturityRestrictDialog
import com.pelraria.lib.common.utils.JsonUtils
import com.xiaoxian.cy.kantu.android.R
import org.json.JSONObject
import java.util.HashMap

object LoginHelper {

    /**
     * Handed to the bind dialog; cleared after a direct login, when the bind dialog is dismissed,
     * or when the union login request fails.
     */
    private var loginView: LoginListenerHolder? = null
    /**
     * The polling task created on each GAMEBEGIN; it is also the key used to cancel polling on the
     * next GAMEBEGIN or after GAMEEND succeeds.
     */
    private var timeoutRunnable: Runnable? = null
    /**
     * Must be set from outside this object; while it is null, no extra-info polling is scheduled
     * or cancelled.
     */
    var handler: Handler? = null

    /**
     * Player id from the Games client; submitGameBegin, submitGameEnd and fetchPlayerExtraInfo all
     * return early while it is empty.
     */
    var gameId: String? = null
    /**
     * Lets only the first successful player fetch submit GAMEBEGIN; nothing in this object sets it
     * back to true.
     */
    var firstSignIn = true
    /**
     * Receives the final server login result; signInSilentlyForUnion sets it to null, so a login
     * delegated after that call reaches no caller until signInSilently sets it again.
     */
    private var loginCallback: LoginCallback? = null
    /**
     * Parsed from the GAMEBEGIN reply and reused both for GAMEEND and for each extra-info query.
     */
    var transactionId: String? = null

    /**
     * A non-null context loads the WeChat and QQ credentials from resources and registers the
     * application with Huawei Mobile Services. A null context instead initialises the JOS apps
     * client with the app context, so the two setups need separate calls.
     */
    fun init(context: Context?) {
        if (context != null) {
            AccountConfig.wxAppId = context.resources.getString(R.string.hw_wx_appid)
            AccountConfig.wxAppSecret = context.resources.getString(R.string.hw_wx_appsecret)
            AccountConfig.qqAppId = context.resources.getString(R.string.hw_qq_appid)
            HuaweiMobileServicesUtil.setApplication(App.application())
        } else {
            JosApps.getJosAppsClient(App.getContext(), null).init()
        }
    }

    /**
     * Game-scoped Huawei ID auth parameters that request the id; both silent sign-in paths use
     * them.
     */
    private fun createAuthParams(): HuaweiIdAuthParams {
        val helper = HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
        helper.setId()
        return helper.createParams()
    }

    /**
     * The callback is stored before signing in so the later server login can report to it. Success
     * continues in HuaweiSignInSuccess, and an ApiException failure opens the interactive sign-in.
     */
    fun signInSilently(activity: Activity, callback: LoginCallback) {
        loginCallback = callback
        val mAuthManager = HuaweiIdAuthManager.getService(activity, createAuthParams())
        mAuthManager.silentSignIn()
            .addOnSuccessListener(HuaweiSignInSuccess(activity))
            .addOnFailureListener(HuaweiSignInFailure(activity))
    }

    class HuaweiSignInSuccess(private val activity: Activity) : OnSuccessListener<AuthHuaweiId?> {
        override fun onSuccess(authHuaweiId: AuthHuaweiId?) {
            handleSignInResult(authHuaweiId)
        }

        /**
         * An empty open id ends the flow with no callback. Otherwise the raw open id and union id
         * are cached, and the StrEncoder output of the open id is sent as the uid instead of the
         * raw value; a null display name becomes an empty nickname.
         */
        private fun handleSignInResult(data: AuthHuaweiId?) {
            SignInCenter.get().authHuaweiId = data
            val openId = data?.openId
            if (!TextUtils.isEmpty(openId)) {
                CommonCache.putString("KEY_UNION_HW_OPENID", openId)
                CommonCache.putString("KEY_UNION_HW_UNIONID", data!!.unionId)
                val uid = StrEncoder.encode(openId)
                val nickName =
                    if (data.displayName == null) "" else data.displayName!!
                unionLogin(activity, uid, nickName)
            }
        }
    }

    class HuaweiSignInFailure(private val activity: Activity) : OnFailureListener {
        override fun onFailure(e: Exception) {
            // Only an ApiException triggers the interactive fallback; any other failure is
            // ignored.
            if (e is ApiException) {
                startSignInForResult(activity)
            }
        }
    }

    // Falls back to the interactive sign-in when silent sign-in fails
    private fun startSignInForResult(activity: Activity) {
        // Unlike createAuthParams, these parameters also request the uid.
        val autoAuthParamsHelper =
            HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
        autoAuthParamsHelper.setId()
        autoAuthParamsHelper.setUid()
        val mAuthManager =
            HuaweiIdAuthManager.getService(activity, autoAuthParamsHelper.createParams())
        val signInIntent = mAuthManager.signInIntent
        // 3000 is the request code the hosting activity must match in onActivityResult to receive
        // the sign-in result.
        activity.startActivityForResult(signInIntent, 3000)
    }

    fun bindLoginView(view: LoginListenerHolder) {
        loginView = view
    }

    /**
     * Clears loginCallback, so this path reports only to the AutoLoginCallback. On a matching
     * account it stores the Huawei ID and calls back without any server request.
     */
    fun signInSilentlyForUnion(activity: Activity, callback: AutoLoginCallback?) {
        loginCallback = null
        val mAuthManager = HuaweiIdAuthManager.getService(activity, createAuthParams())
        mAuthManager.silentSignIn()
            .addOnSuccessListener(UnionSilentSignInSuccess(callback))
            .addOnFailureListener(UnionSilentSignInFailure(activity))
    }

    class UnionSilentSignInSuccess(private val callback: AutoLoginCallback?) : OnSuccessListener<AuthHuaweiId> {
        override fun onSuccess(authHuaweiId: AuthHuaweiId) {
            handleUnionSignIn(authHuaweiId)
        }

        // Only auto-logs in when the account matches the cached union open id
        private fun handleUnionSignIn(data: AuthHuaweiId) {
            val openId = data.openId
            if (openId != null) {
                // An account whose open id differs from the cached one leaves SignInCenter
                // unchanged and the callback uncalled.
                if (openId == CommonCache.getString("KEY_UNION_HW_OPENID", "")) {
                    SignInCenter.get().authHuaweiId = data
                    callback?.onSuccess()
                }
            }
        }
    }

    class UnionSilentSignInFailure(private val activity: Activity) : OnFailureListener {
        override fun onFailure(e: Exception) {
            // An ApiException opens the same interactive sign-in as the regular silent path.
            if (e is ApiException) {
                startSignInForResult(activity)
            }
        }
    }

    fun closeActivity(activity: Activity, listener: UnionCloseListener?) {
        activity.finish()
    }

    /**
     * The check runs against the app context, and its result arrives in AppUpdateCallback.
     */
    fun checkAppUpdate(listener: AppUpdateListener) {
        val client = JosApps.getAppUpdateClient(App.getContext())
        client.checkAppUpdate(App.getContext(), AppUpdateCallback(client, listener))
    }

    class AppUpdateCallback(private val client: AppUpdateClient, private val listener: AppUpdateListener?) : CheckUpdateCallBack {
        /**
         * Reads the upgrade info from the intent extra. A missing intent, a missing extra or a
         * value of another type all count as no update. When the info is found, the update dialog
         * is shown and the listener gets onUpdate(0).
         */
        override fun onUpdateInfo(intent: Intent?) {
            var apkUpgradeInfo: ApkUpgradeInfo? = null
            if (intent != null) {
                val obj = intent.getSerializableExtra("updatesdk_update_info")
                if (obj is ApkUpgradeInfo) {
                    apkUpgradeInfo = obj
                }
            }
            if (apkUpgradeInfo != null) {
                client.showUpdateDialog(App.getContext(), apkUpgradeInfo, false)
                listener?.onUpdate(0)
            } else {
                listener?.onNoUpdate()
            }
        }

        /**
         * The store callbacks below are empty, so on these errors the listener is told nothing.
         */
        override fun onMarketInstallInfo(intent: Intent?) {}
        override fun onMarketStoreError(code: Int) {}
        override fun onUpdateStoreError(code: Int) {}
    }

    /**
     * usertype is sent as 7, the same number later set as the LoginInfo platform. The reply goes
     * to UnionLoginCallback, which keeps openId and nickname to build that LoginInfo.
     */
    fun unionLogin(activity: Activity, openId: String, nickname: String) {
        val params = HashMap<String, String>()
        params["openId"] = openId
        params["usertype"] = "7"
        HttpClient.request(ApiConstants.UNION_LOGIN_URL, params, UnionLoginCallback(nickname, openId, activity))
    }

    class UnionLoginCallback(
        private val nickname: String,
        private val openId: String,
        private val activity: Activity
    ) : HttpCallback {

        /**
         * An empty body returns without clearing loginView. Otherwise the body is decoded by
         * ResponseDecoder before Gson parses it into CommonBean<UnionLoginBean>, and a null bean
         * or null data also ends the flow silently.
         */
        override fun onSuccess(response: String?) {
            if (TextUtils.isEmpty(response)) {
                return
            }
            val bean = JsonUtils.fromJson<CommonBean<UnionLoginBean>>(
                ResponseDecoder.decode(response),
                object : TypeToken<CommonBean<UnionLoginBean>>() {}.type
            )
            bean?.let {
                val data = it.data
                data?.let {
                    // Log in directly when no bound accounts exist, otherwise let the user pick one
                    if (it.flag == 1 || (it.flag == 0 && (it.accid_arr == null || it.accid_arr.size == 0))) {
                        val info = LoginInfo()
                        info.platform = 7
                        // The union id comes from SignInCenter, not from the response.
                        info.unionid = SignInCenter.get().unionId
                        info.nickname = nickname
                        val token = Oauth2AccessToken()
                        token.uid = openId
                        info.oauthToken = token
                        loginToServer(info)
                        // Cleared only on this direct path; on the dialog path the dismiss
                        // listener clears it instead.
                        loginView = null
                    } else if (it.flag == 0 && it.accid_arr != null && it.accid_arr.size > 0) {
                        // Receives loginView while it is still set; the dismiss listener clears it
                        // afterwards.
                        val dialog = UnionBindDialog(activity, R.style.WeslyDialog, openId, nickname, loginView)
                        dialog.setOnBindListener(object : UnionBindDialog.UnionBindListener {
                            override fun onConfirm() {
                                val info = LoginInfo()
                                info.platform = 7
                                info.unionid = SignInCenter.get().unionId
                                info.nickname = nickname
                                val token = Oauth2AccessToken()
                                // openId already holds the StrEncoder output, as on the direct path.
                                token.uid = openId
                                info.oauthToken = token
                                loginToServer(info)
                            }
                        })
                        dialog.setOnDismissListener(UnionDialogDismissListener)
                        dialog.show()
                        // Called after show, with the whole UnionLoginBean including its account
                        // list.
                        dialog.setData(it)
                    }
                }
            }
        }

        object UnionDialogDismissListener : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                loginView = null
            }
        }

        /**
         * A failed request ends the flow by clearing loginView; loginCallback is not notified.
         */
        override fun onFailure(error: String?) {
            Log.d("onFailure", error)
            loginView = null
        }
    }

    /**
     * Both union login branches end here. ThirdLoginModel's result goes through
     * LoginCallbackDelegate to whatever loginCallback holds at that moment.
     */
    private fun loginToServer(info: LoginInfo?) {
        ThirdLoginModel(App.getContext()).login(info, LoginCallbackDelegate())
    }

    class LoginCallbackDelegate : LoginCallback {
        override fun onSuccess(info: LoginInfo?) {
            loginCallback?.onSuccess(info)
        }

        /**
         * The platform value reported by ThirdLoginModel is replaced with 9 before forwarding.
         */
        override fun onFailure(platform: Int, code: Int, message: String?) {
            loginCallback?.onFailure(9, code, message)
        }
    }

    /**
     * Needs a stored Huawei ID, and without one nothing is fetched. On success the player id is
     * stored and GAMEBEGIN may be submitted.
     */
    fun fetchGamePlayer(activity: Activity) {
        val authHuaweiId = SignInCenter.get().authHuaweiId
        if (authHuaweiId != null) {
            val playersClient = Games.getPlayersClient(activity, SignInCenter.get().authHuaweiId)
            playersClient.currentPlayer.addOnSuccessListener(PlayerSuccessHandler(activity))
                .addOnFailureListener(PlayerFailurePrinter)
        }
    }

    class PlayerSuccessHandler(private val activity: Activity) : OnSuccessListener<Player?> {
        override fun onSuccess(player: Player?) {
            handlePlayer(player)
        }

        /**
         * firstSignIn is cleared before submitting, so later fetches only refresh gameId.
         */
        private fun handlePlayer(player: Player?) {
            gameId = player!!.playerId
            if (firstSignIn) {
                firstSignIn = false
                submitGameBegin(activity)
            }
        }
    }

    object PlayerFailurePrinter : OnFailureListener {
        override fun onFailure(e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each GAMEBEGIN passes a fresh random UUID. The transaction id kept afterwards is the one
     * parsed from the reply, not this UUID.
     */
    fun submitGameBegin(activity: Activity) {
        if (TextUtils.isEmpty(gameId)) {
            return
        }
        val authHuaweiId = SignInCenter.get().authHuaweiId
        if (authHuaweiId != null) {
            val playersClient = Games.getPlayersClient(activity, SignInCenter.get().authHuaweiId)
            val uuid = java.util.UUID.randomUUID().toString()
            playersClient.submitPlayerEvent(gameId, uuid, "GAMEBEGIN")
                .addOnSuccessListener(GameBeginSuccess(activity))
                .addOnFailureListener(GameBeginFailurePrinter)
        }
    }

    class GameBeginSuccess(private val activity: Activity) : OnSuccessListener<String?> {
        override fun onSuccess(result: String?) {
            handleSubmitResult(result)
        }

        /**
         * The reply must be JSON with a transactionId field. A parse failure or a missing field is
         * swallowed, which leaves polling unstarted and transactionId unchanged.
         */
        private fun handleSubmitResult(result: String?) {
            try {
                val jsonObject = JSONObject(result)
                transactionId = jsonObject.getString("transactionId")
                // Re-checks the player's extra info every 15 minutes
                // Dropping a pending run first keeps a repeated GAMEBEGIN from starting a second
                // polling chain; post then runs the first check right away.
                handler?.removeCallbacks(timeoutRunnable)
                // Rebuilt for each GAMEBEGIN, so it holds this session's activity; it reposts
                // itself after each run, 900000 ms being 15 minutes.
                timeoutRunnable = Runnable {
                    fetchPlayerExtraInfo(activity)
                    // timeoutRunnable is read when the task runs, so the repost uses whichever
                    // task is current at that moment.
                    handler?.postDelayed(timeoutRunnable, 900000L)
                }
                handler?.post(timeoutRunnable)
            } catch (e: java.lang.Exception) {
            }
        }
    }

    object GameBeginFailurePrinter : OnFailureListener {
        override fun onFailure(e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * GAMEEND needs the transaction id from a successful GAMEBEGIN; before that, it returns
     * without submitting.
     */
    fun submitGameEnd(activity: Activity) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(transactionId)) {
            return
        }
        val authHuaweiId = SignInCenter.get().authHuaweiId
        if (authHuaweiId != null) {
            val playersClient = Games.getPlayersClient(activity, SignInCenter.get().authHuaweiId)
            playersClient.submitPlayerEvent(gameId, transactionId, "GAMEEND")
                .addOnSuccessListener(GameEndSuccess)
                .addOnFailureListener(GameEndFailurePrinter)
        }
    }

    object GameEndSuccess : OnSuccessListener<String?> {
        override fun onSuccess(result: String?) {
            handleGameEndResult(result)
        }

        /**
         * Polling stops only once GAMEEND succeeds; if that submission fails, the periodic check
         * keeps running.
         */
        private fun handleGameEndResult(result: String?) {
            handler?.removeCallbacks(timeoutRunnable)
        }
    }

    object GameEndFailurePrinter : OnFailureListener {
        override fun onFailure(e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Queries play information for the current transaction. The result goes to the age check, and
     * failures are only printed.
     */
    private fun fetchPlayerExtraInfo(activity: Activity) {
        if (TextUtils.isEmpty(gameId)) {
            return
        }
        val authHuaweiId = SignInCenter.get().authHuaweiId
        if (authHuaweiId != null) {
            val extraInfoTask = Games.getPlayersClient(activity, SignInCenter.get().authHuaweiId)
                .getPlayerExtraInfo(transactionId)
            extraInfoTask.addOnSuccessListener(PlayerExtraInfoHandler(activity))
                .addOnFailureListener(StackTracePrinter)
        }
    }

    class PlayerExtraInfoHandler(private val activity: Activity) : OnSuccessListener<PlayerExtraInfo?> {
        override fun onSuccess(extraInfo: PlayerExtraInfo?) {
            checkAdultRestriction(extraInfo)
        }

        // Minors who have played 90 minutes or more get the restriction dialog
        private fun checkAdultRestriction(extraInfo: PlayerExtraInfo?) {
            // For example, a minor with playerDuration 95 gets the dialog, one with 89 does not,
            // and an adult never does. The dialog's button logs the account out through
            // AntiImmaturityDialogClick.
            if (extraInfo == null) {
                return
            }
            val isAdult = extraInfo.isAdult
            val hasBeyond90 = (extraInfo.playerDuration >= 90)
            if (!isAdult && hasBeyond90) {
                AntiImmaturityRestrictDialog.Builder().setContext(activity).setOnClickListener(AntiImmaturityDialogClick).show()
            }
        }
    }

    object StackTracePrinter : OnFailureListener {
        override fun onFailure(e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun release() {
    }
}
