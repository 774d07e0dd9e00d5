/*
 * One app-wide java.util.Observable that wraps every notification in an AppEvent.
 */
package com.pelraria.business.app.observer;

import com.pelraria.business.app.bean.AppEvent;

import java.util.Observable;

/** The app-wide event bus: observers receive an AppEvent. */
public final class AppObservable extends Observable {

    private static final AppObservable INSTANCE = new AppObservable();

    public static AppObservable getInstance() {
        return INSTANCE;
    }

    public void notifyEvent(int type) {
        notifyEvent(type, null);
    }

    public void notifyEvent(int type, Object data) {
        // Observable only notifies after setChanged, so it must come first each time; observers
        // then run synchronously on the calling thread.
        setChanged();
        notifyObservers(new AppEvent(type, data));
    }

    private AppObservable() {
    }
}
