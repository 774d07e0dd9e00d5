/*
 * Process-wide mutable ids, null until something assigns them.
 */
package com.pelraria.business.app.account.config

/** The app ids of the account platforms, loaded from resources by LoginHelper.init. */
object AccountConfig {
    var wxAppId: String? = null
    var wxAppSecret: String? = null
    var qqAppId: String? = null
}
