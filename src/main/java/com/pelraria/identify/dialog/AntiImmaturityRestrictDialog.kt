/*
 * A builder collects a context and an optional click listener. show() then creates and displays a
 * non-cancellable AlertDialog and returns it.
 */
package com.pelraria.identify.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.View

/** The play-time limit notice for minors; its one button goes to the click listener. */
class AntiImmaturityRestrictDialog {

    class Builder {
        private var context: Context? = null
        private var listener: View.OnClickListener? = null

        fun setContext(context: Context) = apply { this.context = context }

        fun setOnClickListener(listener: View.OnClickListener) = apply { this.listener = listener }

        fun show(): AlertDialog {
            val dialog = AlertDialog.Builder(context)
                .setTitle("防沉迷提示")
                .setMessage("根据国家规定，未成年人今日游戏时长已达上限，请注意休息。")
                .setCancelable(false)
                .setPositiveButton("我知道了", null)
                .show()
            // The button gets a null listener at build time and the real one only after show(),
            // because getButton returns null until then. The handler dismisses the dialog first
            // and then passes the button view to the caller's listener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                dialog.dismiss()
                listener?.onClick(it)
            }
            return dialog
        }
    }
}
