// Stand-in for Huawei Account Kit's AuthHuaweiId, which no registry serves: a signed-in account.
package com.huawei.hms.support.hwid.result

import java.io.Serializable

class AuthHuaweiId(val openId: String?, val unionId: String?, val displayName: String?) : Serializable
