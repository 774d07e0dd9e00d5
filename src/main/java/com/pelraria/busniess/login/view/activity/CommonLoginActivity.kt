/*
 * Sets the login layout and sends the login button's clicks to this screen. While work runs it
 * shows one reused, non-cancelable progress dialog, and at the end it opens the game screen and
 * closes itself.
 */
package com.pelraria.busniess.login.view.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.busniess.ktccy.activity.MainGameH5Activity
import com.pelraria.busniess.login.view.LoginListenerHolder
import com.xiaoxian.cy.kantu.android.R

/** The login screen's base: its layout, the loading state, and the way on to the game. */
open class CommonLoginActivity : BaseActivity(), View.OnClickListener, LoginListenerHolder {

    private var loading: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    open fun initView() {
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.ll_login_wechat).setOnClickListener(this)
    }

    /**
     * Empty here; subclasses handle the clicks.
     */
    override fun onClick(v: View?) {
    }

    fun setLoading(show: Boolean) {
        if (!show) return dismissLoading()
        // The dialog is made on first use and kept, so repeated calls show the same one.
        val dialog = loading ?: ProgressDialog(this).apply {
            setMessage(getString(R.string.loading))
            setCancelable(false)
        }
        loading = dialog
        dialog.show()
    }

    override fun dismissLoading() {
        loading?.dismiss()
    }

    fun navigateNext() {
        MainGameH5Activity.start(this, true, null)
        // Finishing after starting the game keeps the back button from returning to login.
        finish()
    }
}
