/*
 * Holds only the uid that ThirdLoginModel sends to the server.
 */
package com.pelraria.business.app.account.bean

class Oauth2AccessToken {
    var uid: String? = null
}
