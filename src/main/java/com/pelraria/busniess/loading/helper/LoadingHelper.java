/*
 * Keeps the loading views of one screen in static fields so any code can update progress and text
 * without holding the activity.
 */
package com.pelraria.busniess.loading.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaoxian.cy.kantu.android.R;

public final class LoadingHelper {

    /** The game screen's loading layout: its progress bar and its text. */
    public static final class LoadingView {

        private static ProgressBar bar;
        private static TextView text;

        /**
         * Replaces the views of any earlier screen; the activity argument is not used.
         */
        public static void attach(Activity activity, View view) {
            bar = view.findViewById(R.id.pb_loading);
            text = view.findViewById(R.id.tv_loading);
        }

        public static void setProgress(int progress) {
            // Before attach, or when the ids are absent from the view, updates do nothing.
            if (bar != null) bar.setProgress(progress);
        }

        public static void setText(String value) {
            if (text != null) text.setText(value);
        }
    }

    private LoadingHelper() {
    }
}
