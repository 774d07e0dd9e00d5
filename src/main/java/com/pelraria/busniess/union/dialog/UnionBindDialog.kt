/*
 * A dialog built from a layout. setData fills the account text, and setOnBindListener supplies
 * what confirm runs. The close button goes through cancel(), which fires the cancel listener and
 * so ends the login screen's loading. Confirm uses dismiss(), which skips that listener, and then
 * calls the bind listener.
 */
package com.pelraria.busniess.union.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.pelraria.busniess.login.view.LoginListenerHolder
import com.pelraria.busniess.union.bean.UnionLoginBean
import com.xiaoxian.cy.kantu.android.R

/** Shows the game accounts bound to the Huawei account; confirm logs in, closing ends the login screen's loading. */
class UnionBindDialog(
    activity: Activity,
    theme: Int,
    openId: String,
    private val nickname: String,
    private val loginView: LoginListenerHolder?
) : Dialog(activity, theme) {

    interface UnionBindListener {
        fun onConfirm()
    }

    private var listener: UnionBindListener? = null

    init {
        setContentView(R.layout.dialog_union_bind)
        // This runs on cancel() from the close button and on a back press, but not on dismiss(),
        // so confirming leaves the loading running.
        setOnCancelListener { loginView?.dismissLoading() }
        findViewById<View>(R.id.btn_union_close).setOnClickListener { cancel() }
        findViewById<View>(R.id.btn_union_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
    }

    fun setOnBindListener(listener: UnionBindListener) {
        this.listener = listener
    }

    fun setData(bean: UnionLoginBean) {
        // Example: with nickname "Tom" and the list ["a1","a2"], the text is "Tom\na1\na2". With a
        // null list, the text is "Tom" followed by an empty line.
        val accounts = bean.accid_arr?.joinToString("\n") ?: ""
        findViewById<TextView>(R.id.tv_union_accounts).text = "$nickname\n$accounts"
    }
}
