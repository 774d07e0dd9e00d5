/*
 * onSuccess may get null; onFailure gets the task's exception.
 */
package com.pelraria.busniess.login.helper.iap

interface ResultCallback<T> {
    fun onSuccess(result: T?)
    fun onFailure(e: Exception)
}
