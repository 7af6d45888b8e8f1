/*
 * Stand-in for the dialogs plug-in's Notification class, which no registry serves here. It keeps
 * the listeners of shown alerts and the last alert's title, and shows an alert for the host.
 */
package org.apache.cordova.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class Notification {

    private static final List<Runnable> sOnAlertDisplayedListeners = new ArrayList<>();
    private static String sLastAlertTitleDisplayed;

    public static void addOnAlertDisplayedListener(Runnable listener) {
        sOnAlertDisplayedListeners.add(listener);
    }

    public static String getLastAlertTitleDisplayed() {
        return sLastAlertTitleDisplayed;
    }

    public static void alert(Activity activity, String title, String message) {
        sLastAlertTitleDisplayed = title;
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
        for (Runnable listener : new ArrayList<>(sOnAlertDisplayedListeners)) {
            listener.run();
        }
    }
}
