/*
 * Tests for the game screen. Each test logs in first, because without a login the game screen
 * finishes and opens the login screen, as AppStartTest shows. Page callbacks are driven by calling
 * the installed WebChromeHandler and WebViewClientHandler directly. Bus events are posted through
 * AppObservable, and their effect is read from the last script sent to the page or from the latest
 * dialog.
 */
package com.xiaoxian.cy.kantu.android

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.widget.ImageView
import android.widget.TextView
import com.huawei.hms.iap.IapClient
import com.huawei.hms.jos.games.BuoyClient
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.pelraria.business.ApiConstants
import com.pelraria.business.app.bean.AppEvent
import com.pelraria.business.app.observer.AppObservable
import com.pelraria.business.common.storage.prefs.CommonCache
import com.pelraria.busniess.login.helper.LoginHelper
import com.pelraria.busniess.login.helper.SignInCenter
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity
import com.pelraria.busniess.nativeh5.view.widget.WebChromeHandler
import com.pelraria.common.entity.ChangeNameEntity
import com.pelraria.common.entity.ShowAdDiaEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.GameServer
import java.time.Duration
import android.os.Looper

class GameScreenTest : AppTest() {

    /**
     * Returns a visible ImageView whose drawable was made from load_network_error, or null if
     * there is none; the shadow records the resource id each drawable came from.
     */
    private fun errorImage(activity: Activity) = views(activity.window.decorView).filterIsInstance<ImageView>()
        .firstOrNull { it.isShown && shadowOf(it.drawable).createdFromResId == R.drawable.load_network_error }


    @Test
    fun loadsGamePageShowsProgressAndAfterLoadingRestoresPurchasesAndAsksConsent() {
        loggedIn()
        // An owned purchase that the server has no record of, left for the loaded screen to find.
        IapClient.owned += """{"productId":"ccy_gold_1","purchaseToken":"lost","purchaseState":0}"""
        val events = ArrayList<Int>()
        // Every event type posted on the bus is collected, so the test can check what was sent
        // once loading ended.
        AppObservable.getInstance().addObserver { _, e -> events += (e as AppEvent).type }
        val activity = startGame().get()

        assertEquals(ApiConstants.MAIN_GAME_URL, shadowOf(webView(activity)).lastLoadedUrl)
        assertTrue(activity.findViewById<View>(R.id.layout_mainpage_loading).isShown)
        assertNotNull(LoginHelper.handler)

        // At 100% the text and the bar update at once, before any looper work; the loading layout
        // goes only after the second that follows.
        shadowOf(webView(activity)).webChromeClient.onProgressChanged(webView(activity), 100)
        assertEquals("正在努力加载（100%）", activity.findViewById<TextView>(R.id.tv_loading).text.toString())
        assertEquals(100, activity.findViewById<android.widget.ProgressBar>(R.id.pb_loading).progress)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle()

        assertTrue(activity.loadingFinished)
        // The layout is removed from the hierarchy, not merely hidden, so findViewById returns
        // null.
        assertNull(activity.findViewById(R.id.layout_mainpage_loading))
        assertTrue(33 in events)
        assertTrue(IapClient.owned.isEmpty()) // an owned purchase without a record is consumed
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // the phone-state consent
        // Checks that the consent day stamp is today; this relies on the clock set in resetWorld.
        assertTrue(android.text.format.DateUtils.isToday(CommonCache.getLong("key_permission_day", 0)))
    }

    @Test
    fun offlineShowsErrorAndTapRetriesPageErrorShowsIt() {
        loggedIn()
        // The shadow lets the test swap the active network. The real info is saved first so it can
        // be put back.
        val connectivity = shadowOf(com.pelraria.business.App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val online = (com.pelraria.business.App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network, the screen shows the error image and never shows the loading
        // layout.
        connectivity.setActiveNetworkInfo(null)
        val activity = startGame().get()
        val error = errorImage(activity)!!
        assertFalse(activity.findViewById<View>(R.id.layout_mainpage_loading).isShown)

        connectivity.setActiveNetworkInfo(online)
        // The error image's parent is the view that takes the tap. Once the device is online
        // again, the tap removes the error and restarts loading.
        tap(error.parent as View)
        assertNull(errorImage(activity))
        assertTrue(activity.findViewById<View>(R.id.layout_mainpage_loading).isShown)

        // A main-frame request passes the check in WebViewClientHandler. A null error is enough,
        // because the handler never reads it.
        val mainFrame = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(ApiConstants.MAIN_GAME_URL)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Loading is finished first, to show that a later main-frame error still brings the error
        // image back.
        finishLoading(activity)
        shadowOf(webView(activity)).webViewClient.onReceivedError(webView(activity), mainFrame, null)
        assertNotNull(errorImage(activity))
        // after a full load, a tap on the error still loads the page again
        tap(errorImage(activity)!!.parent as View)
        assertNull(errorImage(activity))
        assertEquals(ApiConstants.MAIN_GAME_URL, shadowOf(webView(activity)).lastLoadedUrl)
    }

    @Test
    fun eventsReachThePageRewardDialogAndLoginScreen() {
        loggedIn()
        val activity = startGame().get()
        val bus = AppObservable.getInstance()
        // Each event is checked against the last script sent to the page, and string payloads
        // arrive quoted, as in sendWxCode("wx-code").
        bus.notifyEvent(27)
        assertEquals("notifyAuthLost()", lastScript(activity))
        bus.notifyEvent(29)
        assertEquals("notifyUserLost()", lastScript(activity))
        bus.notifyEvent(38)
        assertEquals("notifyPageFinish()", lastScript(activity))
        bus.notifyEvent(39)
        assertEquals("notifyTitleChange()", lastScript(activity))
        bus.notifyEvent(41, "wx-code")
        assertEquals("sendWxCode(\"wx-code\")", lastScript(activity))
        bus.notifyEvent(42, ChangeNameEntity(1, "成语王"))
        assertEquals("updateNickname(\"成语王\")", lastScript(activity))

        // With 50, 0 and 3, the dialog lists only the two nonzero amounts, one per line.
        bus.notifyEvent(36, ShowAdDiaEntity(50, 0, 3, "level", "ad"))
        val reward = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("金币 +50\n灵果 +3", shadowOf(reward).message.toString())

        // Loading must be over first, so that the loading layout visibly reappears after event 28.
        finishLoading(activity)
        bus.notifyEvent(28)
        assertTrue(activity.findViewById<View>(R.id.layout_mainpage_loading).isShown)

        // This event goes last, because it finishes the activity and no further events could be
        // checked afterwards.
        bus.notifyEvent(6)
        assertTrue(activity.isFinishing)
        assertEquals(LoginIdiomsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backWalksHistoryThenHandsBackToPage() {
        loggedIn()
        val activity = startGame().get()
        // With history, a back press goes back exactly one page. Without history, the page is
        // asked to handle back and the screen stays open.
        shadowOf(webView(activity)).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView(activity)).goBackInvocations)
        shadowOf(webView(activity)).setCanGoBack(false)
        activity.onBackPressed()
        assertEquals("handleBack()", lastScript(activity))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun activityResultsAreRoutedByRequestCode() {
        loggedIn("openid-1")
        // The cached openid matches the signed-in account, so the sign-in result under 3000 is
        // accepted.
        CommonCache.putString("KEY_UNION_HW_OPENID", "openid-1")
        val activity = startGame().get()
        val shadow = shadowOf(activity)
        // An unknown request code with null data must pass without a crash.
        shadow.callOnActivityResult(6666, Activity.RESULT_OK, null)

        val account = AuthHuaweiId("openid-1", "union-9", "小明")
        shadow.callOnActivityResult(3000, Activity.RESULT_OK, Intent().putExtra(HuaweiIdAuthManager.EXTRA_ACCOUNT, account))
        // After idling, the result under 3000 has both stored the account and left gameId as
        // "player_openid-1".
        idle()
        assertEquals(account, SignInCenter.get().authHuaweiId)
        assertEquals("player_openid-1", LoginHelper.gameId)
        CommonCache.putString("KEY_UNION_HW_UNIONID", "union-cached")
        // An account with a different openid is not taken. The stored account stays, and openId
        // and unionId come from the cache, so unionId is "union-cached" rather than the new
        // account's.
        shadow.callOnActivityResult(3000, Activity.RESULT_OK, Intent().putExtra(HuaweiIdAuthManager.EXTRA_ACCOUNT, AuthHuaweiId("other", "u", "x")))
        idle()
        assertEquals(account, SignInCenter.get().authHuaweiId)
        assertEquals("openid-1", SignInCenter.get().openId)
        assertEquals("union-cached", SignInCenter.get().unionId)

        var chosen: Array<Uri>? = null
        val chrome = shadowOf(webView(activity)).webChromeClient as WebChromeHandler
        // The chooser starts a picker for result under code 1. receiveResult feeds the answer back
        // through the activity to the handler, whose callback gets a one-element array.
        chrome.onShowFileChooser(webView(activity), ValueCallback { chosen = it }, null)
        val picker = shadow.nextStartedActivityForResult
        assertEquals(1, picker.requestCode)
        val file = Uri.parse("content://files/1.png")
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(file, chosen!!.single())

        // Code 77 is forwarded to the page as onActivityResult(code, resultCode, data). RESULT_OK
        // is -1, and the URI's slashes arrive escaped as \/.
        shadow.callOnActivityResult(77, Activity.RESULT_OK, Intent().setData(file))
        assertEquals("onActivityResult(77,-1,\"content:\\/\\/files\\/1.png\")", lastScript(activity))
    }

    @Test
    fun phoneStatePermissionResultIsReported() {
        loggedIn()
        val activity = startGame().get()
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. Each reaches GameServer as reports
        // sent from a worker thread, so the test waits for them.
        activity.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(0))
        waitUntil { GameServer.reports.any { it["event_id"] == "3010031" } && GameServer.reports.any { it["type"] == "permission" } }
        // A grant leaves key_permission_deny false, and the denial that follows sets it to true.
        assertFalse(CommonCache.getBoolean("key_permission_deny", false))

        activity.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(-1))
        waitUntil { GameServer.reports.any { it["event_id"] == "3010032" } }
        assertTrue(CommonCache.getBoolean("key_permission_deny", false))
    }

    @Test
    fun buoyShowsWhileTheScreenIsInFront() {
        loggedIn()
        val game = startGame()
        val content = game.get().findViewById<ViewGroup>(android.R.id.content)
        // After resume, the buoy view is found by its tag under the content view; after pause, it
        // is gone.
        assertNotNull(content.findViewWithTag(BuoyClient.TAG))
        game.pause()
        assertNull(content.findViewWithTag(BuoyClient.TAG))
    }
}
