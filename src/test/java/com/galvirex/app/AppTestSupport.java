/*
 * Base for Robolectric tests that run the whole app. start() writes the test's description into
 * the app's files and builds the launcher activity; after each test the activity is torn down
 * unless it is already destroyed. The RecordingWebView shadow keeps every script a WebView
 * evaluates, and the helpers read that record to find the bridge's answers and the events fired to
 * a page. idle and idleUntilTransitionEnded move time forward between steps.
 */
package com.galvirex.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galvirex.api.ApiBridge;
import com.galvirex.ui.ViewStackInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Robolectric starts its launcher activity, with a description of the test's
 * own in the app's files, and plays the pages' part: loading, calling the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.RecordingWebView.class)
public abstract class AppTestSupport {

    protected ActivityController<SteroidsApplicationActivity> mController;
    protected SteroidsApplicationActivity mActivity;

    /** Keeps every script run in a web view. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Holds scripts in evaluation order, one list per WebView. Tests may clear it to look only
         * at later scripts.
         */
        public final List<String> mScripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            mScripts.add(script);
            // The script is recorded first, then passed on, so ShadowWebView's own behaviour is
            // kept.
            super.evaluateJavascript(script, callback);
        }
    }

    protected SteroidsApplicationActivity start(String description) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), SteroidsApplication.DESCRIPTION_FILE);
        if (description != null) {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(description);
            }
        } else {
            // A null description removes the file, so the app starts without one.
            file.delete();
        }
        // setup drives the activity through create, start and resume before the test looks at it.
        mController = Robolectric.buildActivity(SteroidsApplicationActivity.class).setup();
        mActivity = mController.get();
        return mActivity;
    }

    @After
    public void destroyActivity() {
        // Skipped when start was never called or the test already destroyed the activity.
        if (mController != null && !mActivity.isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    protected ViewStackInterface viewStack() {
        return mActivity.getViewStack();
    }

    protected static void idle(long milliseconds) {
        // Runs the main-looper tasks due within the given time. For example, idle(400) runs a task
        // posted with a 300 ms delay but not one posted at 500 ms.
        ShadowLooper.idleMainLooper(milliseconds, TimeUnit.MILLISECONDS);
    }

    /** Idles, then waits for the view stack's timer to end the transition. */
    protected void idleUntilTransitionEnded() throws InterruptedException {
        idle(1000);
        // Waits at most 100 sleeps of 10 ms, about one second of real time. It returns without
        // failing if the transition is still running.
        for (int i = 0; i < 100 && viewStack().isTransitionInProgress(); i++) {
            Thread.sleep(10);
        }
    }

    protected static void pageLoaded(AGWebViewInterface webView) {
        WebView view = (WebView) webView.asView();
        // Calls the client's onPageFinished directly with the view's current URL, which fires the
        // web view's page loaded handlers.
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
    }

    protected static List<String> scripts(AGWebViewInterface webView) {
        RecordingWebView shadow = Shadow.extract(webView.asView());
        return shadow.mScripts;
    }

    protected static String lastScript(AGWebViewInterface webView) {
        List<String> scripts = scripts(webView);
        // Null when the web view has evaluated no script.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    protected static String url(AGWebViewInterface webView) {
        // Returns the URL last passed to loadUrl, as the shadow records it, rather than the
        // WebView's getUrl.
        return shadowOf((WebView) webView.asView()).getLastLoadedUrl();
    }

    /** The last answer of the bridge to the page, or null. */
    protected static String lastAnswer(AGWebViewInterface webView) {
        String answer = null;
        for (String script : scripts(webView)) {
            // The last matching script wins, so two callbacks answered in turn give the second
            // one.
            answer = script.contains("apicallback") ? script : answer;
        }
        return answer;
    }

    protected static boolean fired(AGWebViewInterface webView, String event) {
        for (String script : scripts(webView)) {
            // Searches every recorded script, not only the last. The quotes make it match only a
            // whole event name, so "drawerwill" does not match "drawerwillshow".
            if (script.contains("\"" + event + "\"")) {
                return true;
            }
        }
        return false;
    }

    protected void pressBack() {
        // A full press, down then up. AGWebView passes back on to its screen only on key down.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Calls the API as the page of the web view does. */
    protected static void call(AGWebViewInterface webView, String message) {
        // Fetches the object registered under "AG", the same bridge the page would call.
        ApiBridge.PageInterface bridge = (ApiBridge.PageInterface) shadowOf((WebView) webView.asView())
                .getJavascriptInterface("AG");
        bridge.call(message);
    }
}
