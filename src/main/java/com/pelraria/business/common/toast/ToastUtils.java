/*
 * Shows short toasts with the application context, at once when called on the main thread and
 * posted to it from any other thread.
 */
package com.pelraria.business.common.toast;

import android.os.Looper;
import android.widget.Toast;

import com.pelraria.business.App;
import com.pelraria.lib.common.utils.MainHandler;

/** Toasts from any thread, shown on the main thread. */
public final class ToastUtils {

    public static void show(int resId) {
        show(App.getContext().getString(resId));
    }

    public static void show(String text) {
        Runnable toast = () -> Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
        // A Toast must be made on a thread with a Looper; comparing loopers avoids a needless post
        // when already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run();
        else MainHandler.getHandler().post(toast);
    }

    private ToastUtils() {
    }
}
