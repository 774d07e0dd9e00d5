/*
 * Has getters only; callers get instances by parsing a decoded reply with a TypeToken that names
 * T.
 */
package com.pelraria.business.app.bean;

/** The server's reply: code 0 for success, msg, and the data. */
public class CommonBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
