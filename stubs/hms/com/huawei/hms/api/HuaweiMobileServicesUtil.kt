// Stand-in for Huawei HMS's HuaweiMobileServicesUtil (com.huawei.hms.api), which no registry serves:
// it keeps the application that the services run in.
package com.huawei.hms.api

import android.app.Application

object HuaweiMobileServicesUtil {
    private var app: Application? = null

    @JvmStatic
    fun setApplication(application: Application?) {
        app = application
    }
}
