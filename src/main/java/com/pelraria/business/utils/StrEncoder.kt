/*
 * Null becomes the empty string before encoding, and NO_WRAP keeps the result on one line with no
 * trailing newline.
 */
package com.pelraria.business.utils

import android.util.Base64

/** Encodes an account id the way the server takes it as a uid: Base64 of its UTF-8 text. */
object StrEncoder {
    fun encode(text: String?): String =
        Base64.encodeToString((text ?: "").toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
