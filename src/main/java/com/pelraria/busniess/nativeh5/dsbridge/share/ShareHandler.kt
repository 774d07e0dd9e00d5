/*
 * These handlers serve share calls coming from a web page. shareImage saves base64 image data to a
 * file and shares it as content type 2, and shareWebpage shares a link with title, description and
 * thumbnail as type 3. Both send their content through ShareSender for the given platform string.
 * fetchShareUrl asks ShareUrlFetcher for a link and replies through JsCallback with {"url": ...},
 * tagged with the call's callback id.
 */
package com.pelraria.busniess.nativeh5.dsbridge.share

import android.app.Activity
import com.pelraria.business.StrUtil
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.share.ShareContent
import com.pelraria.business.share.ShareSender
import com.pelraria.busniess.ktccy.api.ShareUrlFetcher
import com.pelraria.busniess.nativeh5.dsbridge.JsCallback
import com.pelraria.lib.common.utils.FileSaver
import com.pelraria.lib.common.utils.UrlUtil
import com.xiaoxian.cy.kantu.android.R
import java.io.File
import org.json.JSONObject

class ShareHandler {

    fun shareImage(obj: JSONObject, activity: Activity) {
        val imgDataStr = obj.optString("imageDataBase64")
        val fileType = obj.optString("fileType")
        val shareType = obj.optString("platform")
        // The platform, image data and file type are all required. If any one is missing, the user
        // gets the generic share failure toast.
        if (StrUtil.isEmpty(shareType) || StrUtil.isEmpty(imgDataStr) || StrUtil.isEmpty(fileType)) {
            ToastUtils.show(R.string.share_fail)
            return
        }
        val fileName = "ccy_" + System.currentTimeMillis() + "." + fileType
        // The name must survive as a bare file name. A fileType such as "png" gives
        // "ccy_<millis>.png" and passes, but a fileType containing a path separator changes
        // File.name and is rejected.
        if (File(fileName).name != fileName) {
            ToastUtils.show(R.string.share_fail)
            return
        }
        val savedPath = FileSaver.save(imgDataStr, fileName)
        // An empty returned path means the save did not produce a usable file.
        if (StrUtil.isEmpty(savedPath)) {
            ToastUtils.show(R.string.share_fail)
            return
        }
        val file = File(savedPath)
        if (!file.exists()) {
            ToastUtils.show(R.string.share_fail)
            return
        }
        val shareSender = ShareSender()
        val shareContent = ShareContent()
        shareContent.setFile(file)
        shareContent.setShareType(2)
        shareSender.send(activity, shareContent, shareType)
    }

    /**
     * Nothing is validated here. Missing fields reach ShareContent as empty strings, because
     * optString returns "" for absent keys.
     */
    fun shareWebpage(obj: JSONObject, activity: Activity) {
        val shareUrl = obj.optString("webpageUrl")
        val title = obj.optString("title")
        val description = obj.optString("description")
        val shareType = obj.optString("platform")
        val shareThumb = obj.optString("shareThumb")
        val shareContent = ShareContent()
        shareContent.setShareType(3)
        shareContent.setWebpageUrl(shareUrl)
        shareContent.setTitle(title)
        shareContent.setDescription(description)
        // The thumbnail URL is loaded as a bitmap and then converted to bytes for the share
        // payload.
        shareContent.setThumb(UrlUtil.toBytes(UrlUtil.toBitmap(shareThumb)))
        ShareSender().send(activity, shareContent, shareType)
    }

    fun fetchShareUrl(data: JSONObject, jsHelper: JsHelper, callback: JsCallback<*>?) {
        val callbackId = jsHelper.getCallbackId(data)
        // Without a callback id there is no way to address a reply, so the call is dropped
        // silently.
        if (StrUtil.isEmpty(callbackId)) return
        val param = jsHelper.getParams(data)
        // Null params means no fetch is made and the page receives no reply.
        if (param != null) {
            // Missing keys fall back to "101" and "ccy".
            val from = param.optString("from", "101")
            val qid = param.optString("qid", "ccy")
            ShareUrlFetcher().fetch(from, qid, ShareCallback(callback, jsHelper, callbackId))
        }
    }

    /**
     * Holds everything needed to answer the original call once the fetch completes.
     */
    private class ShareCallback(
        private val callback: JsCallback<*>?,
        private val jsHelper: JsHelper,
        private val callbackId: String
    ) : ShareUrlFetcher.ShareUrlListener {
        override fun onUrlFetched(url: String) {
            // If callback is null, the fetched url is discarded.
            callback?.onResult(jsHelper.buildResponse(callbackId, JSONObject().apply {
                put("url", url)
            }.toString()))
        }
    }

    fun reserved(param: JSONObject, activity: Activity, jsHelper: JsHelper?) {
    }
}
