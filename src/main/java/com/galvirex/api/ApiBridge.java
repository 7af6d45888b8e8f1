/*
 * Routes JSON calls from web pages to named handlers and answers them through the calling page's
 * web view. The constructor registers each handler under a name derived from its class, and
 * createJavascriptInterface gives each web view its own PageInterface bound to that view. A page's
 * call is moved to the UI thread, parsed into a CallContext, looked up by its "method" and handed
 * to the handler, which answers through the context. Parse errors and unknown methods are answered
 * as failures here instead.
 */
package com.galvirex.api;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.app.drawer.CloseDrawerApiHandler;
import com.galvirex.api.app.drawer.UpdateDrawerApiHandler;
import com.galvirex.api.app.layer.OpenLayerApiHandler;
import com.galvirex.api.app.layer.ReplaceLayersApiHandler;
import com.galvirex.api.app.layer.UnloadLayerApiHandler;
import com.galvirex.api.app.modal.OpenModalApiHandler;
import com.galvirex.api.app.titlebar.SetNavigationBarButtonsApiHandler;
import com.galvirex.api.app.titlebar.SetNavigationBarVisibilityApiHandler;
import com.galvirex.api.app.titlebar.ShowNavigationBarApiHandler;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.webview.AGWebViewInterface;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the pages' calls to the API handlers, each registered under its class name less
 * "ApiHandler": openLayer, openModal, ... A page calls AG.call(message) with a JSON message
 * such as {"method": "openLayer", "parameters": {"id": "about"}, "callback": "1"}.
 */
public class ApiBridge {

    private static final String TAG = ApiBridge.class.getName();
    private static final String METHOD = "method";
    private static final String API_HANDLER = "ApiHandler";

    private final Activity mActivity;
    /**
     * Keyed by the derived method name; registering a second handler with the same name replaces
     * the first.
     */
    private final Map<String, ApiHandlerBase> mApiHandlers = new HashMap<>();

    public ApiBridge(Activity activity, AGAndroidApplicationInterface agAndroidApplication) {
        mActivity = activity;
        register(new OpenLayerApiHandler(agAndroidApplication));
        register(new ReplaceLayersApiHandler(agAndroidApplication));
        register(new UnloadLayerApiHandler(agAndroidApplication));
        register(new OpenModalApiHandler(agAndroidApplication));
        register(new UpdateDrawerApiHandler(agAndroidApplication));
        register(new CloseDrawerApiHandler(agAndroidApplication));
        register(new SetNavigationBarButtonsApiHandler(agAndroidApplication));
        register(new SetNavigationBarVisibilityApiHandler(agAndroidApplication));
        register(new ShowNavigationBarApiHandler(agAndroidApplication));
    }

    private void register(ApiHandlerBase apiHandler) {
        // For example, OpenLayerApiHandler gives "OpenLayer", and the next line lowercases the
        // first letter to "openLayer", the value pages send as "method".
        String name = apiHandler.getClass().getSimpleName().replace(API_HANDLER, "");
        mApiHandlers.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), apiHandler);
    }

    public PageInterface createJavascriptInterface(AGWebViewInterface webView) {
        return new PageInterface(webView);
    }

    private void call(AGWebViewInterface webView, String message) {
        CallContextInterface callContext;
        try {
            callContext = new CallContext(webView, new AGJsonObject(message));
        } catch (JSONException e) {
            // A message that does not parse still gets a failure event, but the context holds an
            // empty message, so its callback reads as null.
            new CallContext(webView, new AGJsonObject()).fail("Invalid message: " + message);
            return;
        }
        String method = callContext.getMessage().getString(METHOD);
        Log.d(TAG, "call " + method + " from " + webView);
        // A message without "method" gives null, and no handler is registered under null, so the
        // call fails as "Unknown method: null".
        ApiHandlerBase apiHandler = mApiHandlers.get(method);
        if (apiHandler == null) {
            callContext.fail("Unknown method: " + method);
        } else {
            apiHandler.call(callContext);
        }
    }

    /**
     * What one page is given; its calls run on the UI thread.
     */
    public class PageInterface {

        private final AGWebViewInterface mWebView;

        /**
         * Private, so each instance comes from createJavascriptInterface and stays bound to the
         * one web view it was made for; that binding tells a call which page to answer.
         */
        private PageInterface(AGWebViewInterface webView) {
            mWebView = webView;
        }

        @JavascriptInterface
        public void call(final String message) {
            // The WebView calls @JavascriptInterface methods on a background thread, so the call
            // is posted to the activity's UI thread before any handler touches views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApiBridge.this.call(mWebView, message);
                }
            });
        }
    }
}
