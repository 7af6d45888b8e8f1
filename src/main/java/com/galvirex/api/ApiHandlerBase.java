/*
 * Base of every API handler: each subclass implements call and reaches the app's view stack
 * through the application interface given at construction. The helpers resolve web views from the
 * view stack, and the animation hooks only log.
 */
package com.galvirex.api;

import android.util.Log;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.ui.ViewStackInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

public abstract class ApiHandlerBase {

    private static final String TAG = ApiHandlerBase.class.getName();
    private static final String PARAMETERS_ID = "parameters.id";
    private static final String PARAMETERS_URL = "parameters.url";

    private final AGAndroidApplicationInterface mAGAndroidApplication;

    public ApiHandlerBase(AGAndroidApplicationInterface agAndroidApplication) {
        mAGAndroidApplication = agAndroidApplication;
    }

    public abstract void call(CallContextInterface callContext);

    protected ViewStackInterface getViewStack() {
        return mAGAndroidApplication.getViewStack();
    }

    protected AGWebViewInterface getPreloadedWebView(String id) {
        return getViewStack().getPreLoaded(id);
    }

    protected AGWebViewInterface createWebView(String url) {
        return getViewStack().createWebView(url);
    }

    /**
     * The preloaded web view of "parameters.id", else a new one for "parameters.url". Fails the
     * call and returns null when neither gives a web view.
     */
    protected AGWebViewInterface getPreLoadedOrCreateNewWebView(CallContextInterface callContext) {
        // The id takes precedence: when "parameters.id" is present but has no preloaded web view,
        // the url is not tried and the call fails.
        String id = callContext.getMessage().getString(PARAMETERS_ID);
        String url = callContext.getMessage().getString(PARAMETERS_URL);
        AGWebViewInterface webView = null;
        if (id != null) {
            webView = getPreloadedWebView(id);
        } else if (url != null) {
            webView = createWebView(url);
        }
        if (webView == null) {
            // The failure is already sent here, so a caller only has to return on null without
            // answering again.
            callContext.fail("Could not find a preloaded layer with the identifier provided, nor a url");
        }
        return webView;
    }

    /**
     * Logs the subclass's simple name, since getClass gives the runtime class.
     */
    protected void notifyBeforeAnimationHook() {
        Log.d(TAG, getClass().getSimpleName() + ": animation starts");
    }

    protected void notifyAfterAnimationHook() {
        Log.d(TAG, getClass().getSimpleName() + ": animation ended");
    }
}
