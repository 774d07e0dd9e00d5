/*
 * Logs the current account out through the account manager whenever the view this listener is set
 * on is clicked.
 */
package com.pelraria.busniess.login.helper

import android.view.View
import com.pelraria.business.App
import com.pelraria.business.app.account.manager.AccountManager

object AntiImmaturityDialogClick : View.OnClickListener {
    override fun onClick(v: View?) {
        AccountManager.getInstance(App.getContext()).logout()
    }
}
