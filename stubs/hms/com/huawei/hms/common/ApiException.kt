// Stand-in for Huawei HMS's ApiException (com.huawei.hms.common), which no registry serves.
package com.huawei.hms.common

import com.huawei.hms.support.api.client.Status

open class ApiException(val status: Status) : Exception("HMS status " + status.statusCode) {
    val statusCode get() = status.statusCode
}
