// Stand-in for Huawei's update SDK (com.huawei.updatesdk), which no registry serves: the update check's answer.
package com.huawei.updatesdk.service.otaupdate

import android.content.Intent

interface CheckUpdateCallBack {
    fun onUpdateInfo(intent: Intent?)
    fun onMarketInstallInfo(intent: Intent?)
    fun onMarketStoreError(code: Int)
    fun onUpdateStoreError(code: Int)
}
