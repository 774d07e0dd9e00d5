/*
 * Receives a request's outcome; HttpClient calls exactly one of these, on the main thread.
 */
package com.pelraria.business.http;

public interface HttpCallback {

    void onSuccess(String body);

    void onFailure(String error);
}
