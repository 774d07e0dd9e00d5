// Stand-in for Huawei HMS's Status (com.huawei.hms.support.api.client), which no registry serves:
// a status code and, where the user must act, the screen that resolves it.
package com.huawei.hms.support.api.client

import android.app.Activity
import android.content.Intent
import android.content.IntentSender

class Status(val statusCode: Int, private val resolution: Intent? = null) {

    fun hasResolution() = resolution != null

    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(resolution ?: throw IntentSender.SendIntentException("no resolution"), requestCode)
    }
}
