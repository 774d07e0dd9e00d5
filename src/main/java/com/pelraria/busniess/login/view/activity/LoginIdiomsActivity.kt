/*
 * This activity turns a shared login screen into a single-button Huawei login. It hides one icon
 * and the bottom button row, relabels the main button, and sends a click on it into the login
 * flow. When the phone-state permission is missing, it may first show a permission dialog.
 * startLogin reports an event, shows loading and hands off to LoginManager, whose callback clears
 * loading and then either moves on or shows the error text. A result with request code 3000 is
 * parsed as a Huawei ID sign-in, stored in SignInCenter and passed to LoginHelper.unionLogin.
 */
package com.pelraria.busniess.login.view.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.pelraria.business.analytics.report.EventReporter
import com.pelraria.business.app.account.bean.LoginInfo
import com.pelraria.business.common.storage.prefs.CommonCache
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.permission.PermissionUtil
import com.pelraria.business.utils.StrEncoder
import com.pelraria.busniess.login.callback.LoginCallback
import com.pelraria.busniess.login.helper.LoginHelper
import com.pelraria.busniess.login.helper.SignInCenter
import com.pelraria.busniess.login.manager.LoginManager
import com.pelraria.busniess.permission.dialog.PermissionDialogHelper
import com.pelraria.lib.common.utils.ActivityLauncher
import com.pelraria.lib.common.widget.StrokeTextView
import com.xiaoxian.cy.kantu.android.R

class LoginIdiomsActivity : CommonLoginActivity() {
    companion object {
        /**
         * A plain start passes 0 coins, so the bundle always carries a "coins" entry.
         */
        fun start(context: Context) = startWithCoins(context, 0)
        fun startWithCoins(context: Context, coins: Int) {
            ActivityLauncher.launch(context, LoginIdiomsActivity::class.java, Bundle().apply {
                putInt("coins", coins)
            })
        }
    }

    override fun initView() {
        super.initView()
        initLoginViews()
    }

    private fun initLoginViews() {
        findViewById<ImageView>(R.id.iv_wechat_login).visibility = View.GONE
        findViewById<StrokeTextView>(R.id.tv_login_wechat).text = "登录"
        // INVISIBLE rather than GONE keeps the row's layout space, so the other views do not
        // shift.
        findViewById<LinearLayout>(R.id.ll_login_btn_bottom).visibility = View.INVISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // This id comes from the huawei R class, not the one used for the other views. Any
            // other click is ignored, and super.onClick is not called.
            com.xiaoxian.cy.kantu.android.huawei.R.id.ll_login_wechat -> handleLoginClick()
        }
    }

    private fun handleLoginClick() {
        val isDenyFormerly = CommonCache.getBoolean("key_permission_deny", false)
        val lastRequestDay = CommonCache.getLong("key_permission_day", 0)
        // The dialog appears only when all three conditions hold. For example, a missing
        // permission, no earlier denial and a last request made yesterday shows the dialog, while
        // a request already made today goes straight to login.
        if (PermissionUtil.hasPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE)).not()
            && !isDenyFormerly && !DateUtils.isToday(lastRequestDay)
        ) {
            PermissionDialogHelper.showPermissionDialog(this, object : PermissionDialogHelper.PermissionCallback {
                override fun call() {
                    startLogin()
                }
            })
        } else {
            startLogin()
        }
    }

    private fun startLogin() {
        EventReporter.report("3010008", "", "1", "click")
        setLoading(true)
        LoginHelper.bindLoginView(this)
        LoginManager().login(this, 7, object : LoginCallback {
            override fun onSuccess(info: LoginInfo) {
                dismissLoading()
                ToastUtils.show(R.string.login_success)
                navigateNext()
            }

            override fun onFailure(code: Int, error: Int, msg: String?) {
                dismissLoading()
                // A null or empty message shows no toast, so the user only sees the loading
                // indicator go away.
                if (TextUtils.isEmpty(msg).not()) {
                    ToastUtils.show(msg)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are left to the superclass.
        if (3000 == requestCode) {
            handleHuaweiSignIn(data)
        }
    }

    private fun handleHuaweiSignIn(data: Intent?) {
        // Without an intent there is nothing to parse, so the result is only logged.
        if (data == null) {
            Log.i("TAG", "signIn intent is null")
            return
        }

        val authHuaweiIdTask: Task<AuthHuaweiId> = HuaweiIdAuthManager.parseAuthResultFromIntent(data)
        // Success continues in handleAuthId, while failure is only logged by the shared
        // FailureListener.
        authHuaweiIdTask.addOnSuccessListener(object : OnSuccessListener<AuthHuaweiId> {
            override fun onSuccess(authHuaweiId: AuthHuaweiId) {
                handleAuthId(authHuaweiId)
            }
        }).addOnFailureListener(FailureListener)
    }

    private fun handleAuthId(authHuaweiId: AuthHuaweiId) {
        // The account is stored before the openId check, so SignInCenter keeps it even when the
        // union login is skipped.
        SignInCenter.get().authHuaweiId = authHuaweiId
        val openId = authHuaweiId.openId
        val displayName = authHuaweiId.displayName
        // An empty openId stops here. A null one passes this check and the cache writes, and is
        // then skipped by the ?.run below.
        if (openId == "") return
        // The cached ids are read back from SignInCenter, not taken directly from authHuaweiId.
        CommonCache.putString("KEY_UNION_HW_OPENID", SignInCenter.get().openId)
        CommonCache.putString("KEY_UNION_HW_UNIONID", SignInCenter.get().unionId)
        // The openId is encoded before it is sent, and a null display name is sent as "".
        openId?.run { LoginHelper.unionLogin(this@LoginIdiomsActivity, StrEncoder.encode(openId), displayName ?: "") }
    }

    private object FailureListener : OnFailureListener {
        override fun onFailure(e: Exception) {
            Log.d("onFail", "fail")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Login starts after this request code whatever grantResults contains.
        if (requestCode == 1000) {
            startLogin()
        }
    }
}
