/*
 * A bridge call is turned into a purchase. The code takes the "url" parameter, and if the activity
 * is still alive and the url contains "itemId", it passes the text after that marker to
 * HwPurchaseHelper.createOrder.
 */
package com.pelraria.busniess.nativeh5.dsbridge.item

import android.app.Activity
import android.text.TextUtils
import com.pelraria.business.StrUtil
import com.pelraria.busniess.login.helper.HwPurchaseHelper
import org.json.JSONObject

object ItemRouter {

    fun openItem(param: JSONObject, activity: Activity) {
        val urlStr = param.optString("url")
        if (StrUtil.isEmpty(urlStr)) return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (urlStr.contains("itemId")) {
            // For example, "shop?itemId=abc" splits into "shop?" and "=abc", and the item id
            // becomes "abc". If the marker appears more than once, only the second piece is used.
            val urlStrArr = urlStr.split("itemId")
            if (urlStrArr.size > 1 && TextUtils.isEmpty(urlStrArr.get(1)).not()) {
                // Skip the separator character that follows "itemId"
                val itemId = urlStrArr.get(1).substring(1)
                HwPurchaseHelper.createOrder(activity, itemId)
            }
        }
    }
}
