// Stand-in for Huawei's JOS apps and update clients (com.huawei.hms.jos), which no registry serves.
// The store's latest version is `AppUpdateClient.published`, set by whoever publishes one; the check
// compares it with the installed version code.
package com.huawei.hms.jos

import android.content.Context
import android.content.Intent
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack

object JosApps {
    @JvmStatic
    fun getJosAppsClient(context: Context?, id: String?) = JosAppsClient()

    @JvmStatic
    fun getAppUpdateClient(context: Context?) = AppUpdateClient()
}

class JosAppsClient internal constructor() {
    fun init() {
        initialized = true
    }

    companion object {
        /** Game services answer only once a client was initialized. */
        var initialized = false
    }
}

class AppUpdateClient internal constructor() {

    fun checkAppUpdate(context: Context, callback: CheckUpdateCallBack) {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        val latest = published
        val intent = Intent()
        if (latest != null && latest.versionCode > installed) intent.putExtra("updatesdk_update_info", latest)
        callback.onUpdateInfo(intent)
    }

    /** Opens the store's update screen for the version. */
    fun showUpdateDialog(context: Context, info: ApkUpgradeInfo, force: Boolean) {
        // The public client shows the store's update dialog; here an UPDATE_ACTION activity is
        // only started, carrying the info and the force flag.
        context.startActivity(
            Intent(UPDATE_ACTION).putExtra("updatesdk_update_info", info).putExtra("force", force)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    companion object {
        const val UPDATE_ACTION = "com.huawei.appmarket.intent.action.UPDATE"
        var published: ApkUpgradeInfo? = null
    }
}
