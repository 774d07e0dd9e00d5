/*
 * Deletes the files directly in the FileSaver folder; a subfolder is removed only if it is empty.
 */
package com.pelraria.busniess.nativeh5.helper

import com.pelraria.lib.common.utils.FileSaver

/** The files that the page's requests left in the cache. */
object H5CommonRequestHelper {
    @JvmStatic
    fun clearCache() {
        FileSaver.folder().listFiles()?.forEach { it.delete() }
    }
}
