/*
 * Starts an activity by class, with optional extras. A context that is not an Activity, such as
 * the application, has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added. From an
 * Activity, the new screen joins the caller's task.
 */
package com.pelraria.lib.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityLauncher {

    public static void launch(Context context, Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle adds no extras.
        if (bundle != null) intent.putExtras(bundle);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ActivityLauncher() {
    }
}
