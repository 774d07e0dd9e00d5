/*
 * Lets a dialog hide the screen's loading state without knowing its class.
 */
package com.pelraria.busniess.login.view

/** What a login dialog needs of the login screen. */
interface LoginListenerHolder {
    fun dismissLoading()
}
