/*
 * Gives access to the current activity and the application context.
 */
package com.galvirex.app;

import android.app.Activity;
import android.content.Context;

public interface AGContextAwareInterface {

    public Activity getCurrentActivity();

    public Context getApplicationContext();
}
