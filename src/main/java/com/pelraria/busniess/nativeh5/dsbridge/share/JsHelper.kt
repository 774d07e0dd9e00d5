/*
 * Reads and writes the bridge's JSON messages.
 */
package com.pelraria.busniess.nativeh5.dsbridge.share

import org.json.JSONObject

/** The bridge's message form: {"callbackId": ..., "params": {...}} in, {"callbackId": ..., "data": ...} out. */
class JsHelper {

    /**
     * A missing callbackId reads as an empty string, and missing params as null.
     */
    fun getCallbackId(data: JSONObject): String = data.optString("callbackId")

    fun getParams(data: JSONObject): JSONObject? = data.optJSONObject("params")

    /**
     * data is stored as a string, so JSON meant for the page arrives quoted, not as an object.
     */
    fun buildResponse(callbackId: String, data: String): String =
        JSONObject().put("callbackId", callbackId).put("data", data).toString()
}
