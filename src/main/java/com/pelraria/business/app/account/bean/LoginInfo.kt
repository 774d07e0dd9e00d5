/*
 * Plain holder read by ThirdLoginModel, which sends each null field as empty.
 */
package com.pelraria.business.app.account.bean

/** What a third-party sign-in hands to the server's login. */
class LoginInfo {
    var platform = 0
    var unionid: String? = null
    var nickname: String? = null
    var oauthToken: Oauth2AccessToken? = null
}
