/*
 * True when the text is null or has no characters.
 */
package com.pelraria.business

object StrUtil {
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
