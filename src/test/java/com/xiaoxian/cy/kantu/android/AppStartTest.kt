/*
 * Starts the app as the launcher would, with nobody logged in. It checks that the game screen
 * opens, finishes at once, and hands over to the login screen, whose button reads 登录.
 */
package com.xiaoxian.cy.kantu.android

import android.widget.TextView
import com.pelraria.business.App
import com.pelraria.busniess.ktccy.activity.MainGameH5Activity
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.AppHost

class AppStartTest : AppTest() {

    @Test
    fun launcherLoggedOutOpensLoginScreenAndFinishes() {
        val context = App.getContext()
        // The intent comes from the package manager, so this also checks which activity the
        // manifest declares as the launcher entry.
        val game = AppHost.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        assertTrue(game is MainGameH5Activity)
        assertTrue(game.isFinishing)

        // The login screen is then launched from the very intent the game screen started.
        val next = shadowOf(game).nextStartedActivity
        assertEquals(LoginIdiomsActivity::class.java.name, next.component!!.className)
        val login = AppHost.launch(next)
        assertEquals("登录", login.findViewById<TextView>(R.id.tv_login_wechat).text.toString())
    }
}
