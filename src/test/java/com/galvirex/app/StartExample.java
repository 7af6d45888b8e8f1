/*
 * Prints the view tree of the launcher activity as built from the shipped app description. It
 * prints once right after setup and again after the main looper has run three seconds, so the end
 * of the splash delay can be seen. Each line names a view class, indented two more spaces per
 * level, with the URL of each WebView and a hidden mark when it is not visible.
 */
package com.galvirex.app;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app with its shipped description, as Robolectric starts the launcher activity, and
 * prints what the screen holds. Run it with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        SteroidsApplicationActivity activity = Robolectric.buildActivity(SteroidsApplicationActivity.class).setup().get();
        print("At start", activity);
        // Three seconds of main-looper time lets delayed posts run, such as the splash's delay.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        print("After the splash delay", activity);
    }

    private static void print(String title, SteroidsApplicationActivity activity) {
        System.out.println(title + ": active screen " + activity.getViewStack().getActiveScreen());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof WebView) {
            line += " " + ((WebView) view).getUrl() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        }
        System.out.println(line);
        // A WebView is itself a ViewGroup, but its children are not walked, so each web view ends
        // its branch.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
