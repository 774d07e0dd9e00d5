/*
 * A base class for the Robolectric tests. resetWorld runs before each test and restores every
 * piece of static state the app keeps between tests. The helpers drive the main looper, find the
 * window's single CommonWebView and its bridge, log a user in through the real login model against
 * GameServer, and start the game screen. Worker threads really run, so a test waiting on them uses
 * waitUntil rather than idle alone.
 */
package com.xiaoxian.cy.kantu.android

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.pelraria.busniess.nativeh5.view.widget.CommonWebView
import java.time.Duration
import com.huawei.hms.iap.IapClient
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.hms.jos.JosAppsClient
import com.huawei.hms.jos.games.Games
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.pelraria.business.App
import com.pelraria.business.app.account.bean.LoginInfo
import com.pelraria.business.app.account.bean.Oauth2AccessToken
import com.pelraria.business.app.account.manager.AccountManager
import com.pelraria.business.app.observer.AppObservable
import com.pelraria.business.utils.AppState
import com.pelraria.busniess.ktccy.activity.MainGameH5Activity
import com.pelraria.busniess.login.callback.LoginCallback
import com.pelraria.busniess.login.helper.HwPurchaseHelper
import com.pelraria.busniess.login.helper.LoginHelper
import com.pelraria.busniess.login.helper.SignInCenter
import com.pelraria.busniess.login.model.ThirdLoginModel
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.GameServer

/** The world each test starts from: the server stand-in empty, nobody signed in, no state left by another test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetWorld() {
        // the framework's clock, which DateUtils reads, starts at 1970 under Robolectric: today is today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // start() comes before reset(), so the server is first running and then emptied of
        // whatever an earlier test left.
        GameServer.start()
        GameServer.reset()
        // Activities from earlier tests may still be observing the bus; removing every observer
        // keeps new events away from them.
        AppObservable.getInstance().deleteObservers()
        // This field is static, so without the reset a loading view from the previous test's
        // activity would survive.
        MainGameH5Activity.loadingView = null
        // Sets the HMS classes' state as the app reads it: no signed-in account, nothing owned, an
        // adult with no minutes played, no published update, and JosAppsClient not initialised.
        HuaweiIdAuthManager.signedIn = null
        IapClient.owned.clear()
        Games.isAdult = true
        Games.playedMinutes = 0
        AppUpdateClient.published = null
        JosAppsClient.initialized = false
        // Login and sign-in state kept in statics and singletons is cleared, so one test's login
        // cannot leak into the next.
        AppState.isSignInDialogShowing = false
        LoginHelper.gameId = null
        LoginHelper.transactionId = null
        LoginHelper.firstSignIn = true
        SignInCenter.get().run { authHuaweiId = null; openId = null; unionId = null }
        HwPurchaseHelper.setPendingRetry(false)
        // lastCallTime has no setter and is not accessible, so it is zeroed by reflection on the
        // HwPurchaseHelper object.
        HwPurchaseHelper::class.java.getDeclaredField("lastCallTime").apply { isAccessible = true }.setLong(HwPurchaseHelper, 0)
    }

    /**
     * Runs every task already due on the main looper, without moving the clock forward.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks the view and lets the main looper run what the click posted. */
    fun tap(view: View?) {
        view!!.performClick()
        idle()
    }

    /** Runs the main looper until [done], while worker threads and the server answer. */
    fun waitUntil(done: () -> Boolean) {
        // Each round idles, checks, and then sleeps 10 ms, for at most 500 rounds; that is about
        // five seconds before the test fails. Idling before each check lets results that workers
        // posted to the main looper run first.
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Signs [openId] in with Huawei and logs it in on the server, as the login screen ends; the login token. */
    fun loggedIn(openId: String = "openid-1"): String {
        // The unionId is derived from the openId, so "openid-1" gives "union-openid-1".
        HuaweiIdAuthManager.signedIn = AuthHuaweiId(openId, "union-$openId", "玩家")
        // The callbacks are left empty; success is read from AccountManager instead, once the
        // worker has finished.
        val info = LoginInfo().apply { platform = 7; oauthToken = Oauth2AccessToken().apply { uid = openId } }
        ThirdLoginModel(App.getContext()).login(info, object : LoginCallback {
            override fun onSuccess(info: LoginInfo?) {}
            override fun onFailure(platform: Int, code: Int, msg: String?) {}
        })
        waitUntil { AccountManager.getInstance(App.getContext()).isLogin }
        return AccountManager.getInstance(App.getContext()).loginToken
    }

    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * single() throws unless the window holds exactly one CommonWebView.
     */
    fun webView(activity: Activity) = views(activity.window.decorView).filterIsInstance<CommonWebView>().single()

    /**
     * The script most recently passed to evaluateJavascript, or null if none was passed.
     */
    fun lastScript(activity: Activity): String? = shadowOf(webView(activity)).lastEvaluatedJavascript

    /** The native bridge, as the page calls it. */
    fun bridge(activity: Activity) = shadowOf(webView(activity)).getJavascriptInterface("ccy") as CommonWebView.Bridge

    /** The page reports 100%: the loading ends a second later. */
    fun finishLoading(activity: Activity) {
        // The call goes straight to the handler the activity installed, as the WebView itself
        // would make it.
        shadowOf(webView(activity)).webChromeClient.onProgressChanged(webView(activity), 100)
        // idleFor advances the clock by one second so the delayed end of loading runs; the idle
        // that follows runs whatever that step posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle()
    }

    /** The game screen, created, started and resumed as the launcher starts it. */
    fun startGame(extras: Intent.() -> Unit = {}): ActivityController<MainGameH5Activity> {
        val intent = Intent(App.getContext(), MainGameH5Activity::class.java).apply(extras)
        // setup() drives create, start, postCreate, resume and visible, so the views are attached
        // before the test looks for them.
        return Robolectric.buildActivity(MainGameH5Activity::class.java, intent).setup()
    }
}
