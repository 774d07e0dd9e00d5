/*
 * Immutable message posted through AppObservable; observers switch on the integer type and cast
 * the data themselves, which may be null.
 */
package com.pelraria.business.app.bean;

/** An app-wide event: its type and an optional payload. */
public class AppEvent {

    private final int type;
    private final Object data;

    public AppEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
