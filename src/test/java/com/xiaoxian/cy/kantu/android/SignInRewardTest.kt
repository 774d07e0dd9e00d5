/*
 * Checks the daily sign-in dialog that the bridge's dailySignIn call opens. The dialog lists the
 * server's coin rewards, sets AppState.isSignInDialogShowing while it is up, and stamps
 * key_signin_day in CommonCache. Nothing shows when today is already stamped or when no coin
 * config comes back for an expired login token.
 */
package com.xiaoxian.cy.kantu.android

import android.text.format.DateUtils
import android.widget.Button
import android.widget.TextView
import com.pelraria.business.app.account.manager.AccountManager
import com.pelraria.business.common.storage.prefs.CommonCache
import com.pelraria.business.utils.AppState
import com.pelraria.common.view.widget.dialog.SignInDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SignInRewardTest : AppTest() {

    /**
     * Walks the dialog's whole view tree; Button extends TextView, so the single button is in the
     * same list.
     */
    private fun texts(dialog: SignInDialog) = views(dialog.window!!.decorView).filterIsInstance<TextView>()

    @Test
    fun dailySignInShowsServersCoinsOnceADay() {
        loggedIn()
        val activity = startGame().get()
        bridge(activity).dailySignIn("""{"beans":3}""")
        waitUntil { ShadowDialog.getLatestDialog() is SignInDialog }

        val dialog = ShadowDialog.getLatestDialog() as SignInDialog
        // One text lists day 1 at +10 coins through day 7 at +100, one day per line.
        assertTrue(texts(dialog).any { it.text.startsWith("第1天  +10金币\n") && it.text.endsWith("第7天  +100金币") })
        assertTrue(AppState.isSignInDialogShowing)
        assertTrue(DateUtils.isToday(CommonCache.getLong("key_signin_day", 0)))
        tap(texts(dialog).filterIsInstance<Button>().single())
        assertFalse(AppState.isSignInDialogShowing)
    }

    @Test
    fun nothingShowsOnTheSameDayOrWithoutCoinConfig() {
        val token = loggedIn()
        val activity = startGame().get()
        // With an expired token no coin config comes back, so key_signin_day keeps its 0 default.
        AccountManager.getInstance(activity).loginToken = "expired"
        bridge(activity).dailySignIn("""{"beans":3}""")
        Thread.sleep(300)
        idle()
        assertEquals(0L, CommonCache.getLong("key_signin_day", 0))

        AccountManager.getInstance(activity).loginToken = token
        // Stamping the current time makes the next call a repeat for today.
        CommonCache.putLong("key_signin_day", System.currentTimeMillis())
        bridge(activity).dailySignIn("""{"beans":3}""")
        Thread.sleep(300)
        idle()
        assertFalse(ShadowDialog.getShownDialogs().any { it is SignInDialog })
    }
}
