/*
 * Shows a rationale dialog before the READ_PHONE_STATE request. Agreeing only starts the system
 * request, whose answer reaches the activity's onRequestPermissionsResult under code 1000.
 * Declining skips the request and runs the callback instead.
 */
package com.pelraria.busniess.permission.dialog

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.support.v4.app.ActivityCompat

/** Explains the phone-state permission; agreeing asks for it (request code 1000), declining calls back. */
object PermissionDialogHelper {

    /**
     * A single-method callback for Java callers; it runs only when the user declines.
     */
    interface PermissionCallback {
        fun call()
    }

    /**
     * JvmStatic lets Java call this without going through INSTANCE.
     */
    @JvmStatic
    fun showPermissionDialog(activity: Activity, callback: PermissionCallback?) {
        // Because the dialog is not cancellable, back and outside taps do nothing, so one of the
        // two buttons always decides.
        AlertDialog.Builder(activity)
            .setTitle("权限说明")
            .setMessage("我们需要读取手机状态的权限，用于识别设备、保障账号安全。")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_PHONE_STATE), 1000)
            }
            .setNegativeButton("拒绝") { _, _ -> callback?.call() }
            .show()
    }
}
