// Stand-in for Huawei's update SDK (com.huawei.updatesdk), which no registry serves: a published version.
package com.huawei.updatesdk.service.appmgr.bean

import java.io.Serializable

class ApkUpgradeInfo(val versionCode: Int, val version: String) : Serializable
