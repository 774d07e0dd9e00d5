/*
 * Base screen with hooks that subclasses override for full screen, a page address and swipe-back,
 * plus helpers for starting screens and checking whether this one is going away.
 */
package com.pelraria.business.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the flag is set before a subclass sets its content.
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void startActivityWithAnim(Intent intent, boolean anim) {
        startActivity(intent);
        // The transition override has to follow startActivity directly to apply to that launch.
        if (anim) overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public boolean isActivityDestroyed() {
        // True from the moment finish is called, before onDestroy, so late callbacks can skip work
        // on this screen.
        return isFinishing() || isDestroyed();
    }

    /** The address of the page this screen shows, if any. */
    protected String getPageUrl() {
        return null;
    }

    protected boolean isSwipeBackEnable() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }
}
