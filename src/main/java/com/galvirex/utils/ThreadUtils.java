/*
 * Posts an action to the activity's main thread after the given delay in milliseconds.
 */
package com.galvirex.utils;

import android.app.Activity;
import android.os.Handler;

public class ThreadUtils {

    public static void runOnUiThreadWithDelay(Activity activity, int delay, Runnable action) {
        new Handler(activity.getMainLooper()).postDelayed(action, delay);
    }
}
