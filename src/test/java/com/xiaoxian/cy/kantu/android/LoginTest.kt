/*
 * Drives the login screen under Robolectric along three paths: a Huawei sign-in answered with an
 * account, an account that GameServer has bound to other apps, and a denied phone-state
 * permission. Each test builds a fresh LoginIdiomsActivity and taps the login view. It then
 * answers the started sign-in request with a result or taps dialog buttons. Finally it checks
 * AccountManager's login state, the dialogs shown and the next started activity. Shared state such
 * as HuaweiIdAuthManager.signedIn and GameServer bindings is set before the screen is built, so
 * the click already sees it.
 */
package com.xiaoxian.cy.kantu.android

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.widget.TextView
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.pelraria.business.App
import com.pelraria.business.app.account.manager.AccountManager
import com.pelraria.busniess.ktccy.activity.MainGameH5Activity
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity
import com.pelraria.busniess.union.dialog.UnionBindDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.GameServer

class LoginTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before a
     * tap; each call gives a new instance.
     */
    private fun loginScreen(): LoginIdiomsActivity =
        Robolectric.buildActivity(LoginIdiomsActivity::class.java).setup().get()

    /**
     * Every test enters the login flow through a tap on ll_login_wechat.
     */
    private fun clickLogin(activity: Activity) = tap(activity.findViewById(R.id.ll_login_wechat))

    /** The sign-in screen that the activity asked for with request code 3000, or null. */
    private fun signInRequest(activity: Activity) = shadowOf(activity).nextStartedActivityForResult?.takeIf { it.requestCode == 3000 }

    @Test
    fun loginButtonSignsInLogsInOnServerAndOpensGame() {
        // Granting the permission first lets the click skip the consent dialog, which the third
        // test reaches by denying it.
        shadowOf(App.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = loginScreen()
        clickLogin(activity)
        // The loading dialog must be up while the sign-in screen is out; it is checked again once
        // the login ends.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)

        // The !! fails the test if the click did not start a sign-in screen with code 3000.
        val request = signInRequest(activity)!!
        val account = AuthHuaweiId("openid-1", "union-1", "小明")
        // Answers as the account screen would, with RESULT_OK and the account under EXTRA_ACCOUNT;
        // the original request intent selects which pending request gets the result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(HuaweiIdAuthManager.EXTRA_ACCOUNT, account))
        // The login ends with the screen finishing, so the checks below wait for that first.
        waitUntil { activity.isFinishing }

        assertTrue(AccountManager.getInstance(activity).isLogin)
        assertFalse(loading.isShowing)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // Consumes the next started activity, which must be the game screen that the login opened.
        assertEquals(MainGameH5Activity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the account is remembered: the next login signs in silently
        assertEquals(account, HuaweiIdAuthManager.signedIn)
    }

    @Test
    fun boundAccountsShowBindDialogCloseEndsLoadingConfirmLogsIn() {
        shadowOf(App.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Setting signedIn before the screen lets the click sign in with no result to deliver, and
        // the binding makes the server report two other accounts for openid-2.
        HuaweiIdAuthManager.signedIn = AuthHuaweiId("openid-2", "union-2", "小红")
        GameServer.bind("openid-2", "成语达人", "看图高手")
        val activity = loginScreen()

        clickLogin(activity)
        // The bind dialog comes only after the server answers, so the test waits until it is the
        // latest dialog.
        waitUntil { ShadowDialog.getLatestDialog() is UnionBindDialog }
        val bind = ShadowDialog.getLatestDialog()
        // The loading dialog is still in the shown list behind the bind dialog, so it is found by
        // type.
        val loading = ShadowDialog.getShownDialogs().first { it is ProgressDialog }
        // The Huawei display name comes first, then each bound account name, one per line.
        assertEquals("小红\n成语达人\n看图高手", bind.findViewById<TextView>(R.id.tv_union_accounts).text.toString())
        // Closing must both end the loading and leave the user logged out, so a second click can
        // start over.
        tap(bind.findViewById(R.id.btn_union_close))
        assertFalse(loading.isShowing)
        assertFalse(AccountManager.getInstance(activity).isLogin)

        clickLogin(activity)
        // The identity check against the first dialog keeps the closed one from satisfying the
        // wait.
        waitUntil { ShadowDialog.getLatestDialog() is UnionBindDialog && ShadowDialog.getLatestDialog() !== bind }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_union_confirm))
        waitUntil { activity.isFinishing }
        assertTrue(AccountManager.getInstance(activity).isLogin)

        // the server knows the account under the uid that the union login sends: no dialog the next time
        val again = loginScreen()
        // This screen finishes with no tap at all, which shows that no bind dialog held it up.
        clickLogin(again)
        waitUntil { again.isFinishing }
    }

    @Test
    fun missingPermissionShowsConsentAgreeAsksForItDeclineLogsIn() {
        // With the permission denied, the click first shows an AlertDialog asking for consent.
        shadowOf(App.application()).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val agreeing = loginScreen()
        clickLogin(agreeing)
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        val asked = shadowOf(agreeing).lastRequestedPermission
        // The screen asks for the permission with request code 1000.
        assertEquals(1000, asked.requestCode)
        // Nothing is started yet: the screen waits for the permission answer before signing in.
        assertEquals(null, signInRequest(agreeing))
        // Delivers a denial (-1 is PERMISSION_DENIED) through the callback directly; the sign-in
        // still has to start once the looper runs.
        agreeing.onRequestPermissionsResult(1000, asked.requestedPermissions, intArrayOf(-1))
        idle()
        assertTrue(signInRequest(agreeing) != null)

        val declining = loginScreen()
        clickLogin(declining)
        // Declining skips the permission request and goes straight to the sign-in screen.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE))
        assertTrue(signInRequest(declining) != null)
    }
}
