/*
 * Checks the game screen's use of Huawei Game Service and the app update check. Tests set
 * Games.isAdult and Games.playedMinutes, start the game screen with startGame, and move the main
 * looper's clock so the periodic extra-info check runs. Games.sessions shows which session is
 * open, because GAMEBEGIN fills it and GAMEEND empties it. The limit dialog is the latest
 * AlertDialog that is still showing. Auto-login and the update check read
 * HuaweiIdAuthManager.signedIn, CommonCache and AppUpdateClient.published, all of which are set
 * before the screen starts.
 */
package com.xiaoxian.cy.kantu.android

import android.Manifest
import android.app.AlertDialog
import android.content.ContextWrapper
import android.os.Looper
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.hms.jos.games.Games
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.pelraria.business.App
import com.pelraria.business.app.account.manager.AccountManager
import com.pelraria.business.common.storage.prefs.CommonCache
import com.pelraria.busniess.login.helper.LoginHelper
import com.pelraria.busniess.login.helper.SignInCenter
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity
import com.pelraria.busniess.union.callback.AppUpdateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class PlaySessionTest : AppTest() {

    /** Logged in, with the Huawei account that the login signed in. */
    private fun signedIn() {
        loggedIn()
        // This must follow loggedIn, which is what sets HuaweiIdAuthManager.signedIn.
        SignInCenter.get().authHuaweiId = HuaweiIdAuthManager.signedIn
    }

    /**
     * The as? and takeIf give null when the latest dialog is another type or was dismissed, so a
     * dismissed limit dialog counts as none.
     */
    private fun limitDialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    @Test
    fun gameBeginStartsExtraInfoChecksEvery15MinutesUntilGameEnd() {
        signedIn()
        shadowOf(App.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Games.isAdult = false
        val game = startGame()
        finishLoading(game.get())
        // PlayersClient.currentPlayer builds the id as player_ plus the openid, and openid-1 is
        // the account that loggedIn signs in here.
        assertEquals("player_openid-1", LoginHelper.gameId)
        assertNull(limitDialog()) // a minor under 90 minutes

        // 95 minutes is past the 90-minute mark, so the check run by the 15-minute clock advance
        // shows the dialog.
        Games.playedMinutes = 95
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertTrue(limitDialog() != null)
        limitDialog()!!.dismiss()

        // a recreated screen begins a new session, whose checks show the dialog on the new screen
        game.recreate()
        idle()
        // The dialog's context wraps the new activity, so the dialog belongs to the recreated
        // screen and not the destroyed one.
        assertSame(game.get(), (limitDialog()!!.context as ContextWrapper).baseContext)
        limitDialog()!!.dismiss()
        // The new screen's session is kept so the test can check that stopping the screen closes
        // it.
        val session = LoginHelper.transactionId!!

        game.pause().stop()
        // Only GAMEEND removes an id from Games.sessions, so its absence means stopping the screen
        // ended the session.
        assertFalse(session in Games.sessions.keys)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        // Once the session has ended, a further 15 minutes brings no new check that shows a
        // dialog.
        assertNull(limitDialog())
    }

    @Test
    fun minorAt90MinutesGetsLimitDialogWhoseButtonLogsOut() {
        signedIn()
        Games.isAdult = false
        // At exactly 90 minutes the dialog shows at start, so the limit counts 90 itself and not
        // only values above it.
        Games.playedMinutes = 90
        val activity = startGame().get()
        tap(limitDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE))

        assertFalse(AccountManager.getInstance(activity).isLogin)
        assertTrue(activity.isFinishing)
        // The logout leaves the game and returns to the login screen.
        assertEquals(LoginIdiomsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun autoLoginTakesTheCachedAccountOrAsksForSignIn() {
        loggedIn("openid-1")
        // The cached openid matches the logged-in account, so autoLogin uses that account without
        // a sign-in screen.
        CommonCache.putString("KEY_UNION_HW_OPENID", "openid-1")
        val first = startGame { putExtra("autoLogin", true) }
        assertEquals(HuaweiIdAuthManager.signedIn, SignInCenter.get().authHuaweiId)
        assertEquals("player_openid-1", LoginHelper.gameId)
        // The first screen is taken through destroy before the second is started.
        first.pause().stop().destroy()

        // With no signed-in Huawei account, auto-login has to ask, which starts the sign-in screen
        // with code 3000.
        HuaweiIdAuthManager.signedIn = null
        val activity = startGame { putExtra("autoLogin", true) }.get()
        assertEquals(3000, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun updateCheckOpensStoreForNewerVersionOnly() {
        loggedIn()
        // Together with the 1.0 case below, this fixes the installed version code at 1: 2 > 1
        // offers an update and 1 > 1 does not. An update opens the store through showUpdateDialog
        // on the application.
        AppUpdateClient.published = ApkUpgradeInfo(2, "1.1")
        startGame()
        assertEquals(AppUpdateClient.UPDATE_ACTION, shadowOf(App.application()).nextStartedActivity.action)

        val heard = ArrayList<String>()
        val listener = object : AppUpdateListener {
            override fun onUpdate(code: Int) { heard += "update $code" }
            override fun onNoUpdate() { heard += "none" }
        }
        // The two calls are heard in order: the first, still at version 2, gets onUpdate with code
        // 0, and the second, at version 1, gets onNoUpdate.
        LoginHelper.checkAppUpdate(listener)
        AppUpdateClient.published = ApkUpgradeInfo(1, "1.0")
        LoginHelper.checkAppUpdate(listener)
        assertEquals(listOf("update 0", "none"), heard)
    }
}
