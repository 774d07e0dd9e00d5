/*
 * Builds its whole layout in code: a title, one text view for the rewards, and a button. setData
 * replaces that text on each call, so data can arrive before or after the dialog is shown.
 */
package com.pelraria.common.view.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.pelraria.common.bean.SignInConfigBean

/** The daily sign-in reward: the coins of each day, and a button that closes it. */
class SignInDialog(context: Context, theme: Int) : Dialog(context, theme) {

    private val days = TextView(context).apply { setTextColor(Color.DKGRAY) }

    init {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.setPadding(48, 48, 48, 48)
        root.addView(TextView(context).apply { text = "每日签到"; textSize = 20f; setTextColor(Color.BLACK) })
        root.addView(days)
        root.addView(Button(context).apply { text = "领取"; setOnClickListener { dismiss() } })
        setContentView(root)
    }

    fun setData(bean: SignInConfigBean) {
        // Days count from 1. For example, coinConfig [10, 20] gives "第1天  +10金币" and then "第2天
        // +20金币" on separate lines, and an empty list leaves the text empty.
        days.text = bean.coinConfig.withIndex().joinToString("\n") { "第${it.index + 1}天  +${it.value}金币" }
    }
}
