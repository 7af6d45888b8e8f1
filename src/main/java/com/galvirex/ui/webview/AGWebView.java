/*
 * Builds a JavaScript-enabled WebView whose bridge object comes from
 * ApiBridge.createJavascriptInterface(this), which ties the bridge to this wrapper. Callers
 * register one-shot handlers with on(). When a page finishes loading, the web view client fires
 * "pageLoadedEvent" with the URL, which runs and drops every handler waiting for it. The screen
 * view, title bar container and view stack are set from outside after construction. The screen
 * view takes back key presses, and the view stack lets getWebViewContext add the id under which
 * this web view is preloaded.
 */
package com.galvirex.ui.webview;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvirex.api.ApiBridge;
import com.galvirex.app.EventDelegateResult;
import com.galvirex.app.SteroidsApplication;
import com.galvirex.event.EventService;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.AGFrameLayout;
import com.galvirex.ui.ScreenViewInterface;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.ViewStackInterface;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An android.webkit.WebView in a wrapper. Its page reaches the API through the JavaScript
 * interface "AG"; http://localhost/ is answered from the app's files.
 */
public class AGWebView implements AGWebViewInterface {

    private static final String TAG = AGWebView.class.getName();
    public static final String PAGE_LOADED_EVENT = "pageLoadedEvent";
    public static final String JAVASCRIPT_INTERFACE = "AG";
    private static final String LOCALHOST = "localhost";

    private final WebView mWebView;
    private final AGFrameLayout mWrapper;
    /**
     * Maps an event name to the handlers waiting for its next firing; fireEvent removes a name's
     * whole list before calling it.
     */
    private final Map<String, List<EventService.EventHandlerInterface>> mEventHandlers = new HashMap<>();
    /**
     * Only read by getWebViewContext; while it is null the context carries no id.
     */
    private ViewStackInterface mViewStack;
    /**
     * Null until setScreenView is called; while it is null, back key presses are not handled here.
     */
    private ScreenViewInterface mScreenView;
    private TitleBarContainerInterface mTitleBarContainer;

    public AGWebView(Activity activity, final SteroidsApplication steroidsApplication, ApiBridge apiBridge) {
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The bridge object is made for this wrapper and registered under "AG", the name the page
        // uses to reach it.
        mWebView.addJavascriptInterface(apiBridge.createJavascriptInterface(this), JAVASCRIPT_INTERFACE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "Page loaded: " + url);
                // Handlers registered with on(PAGE_LOADED_EVENT, ...) receive the finished URL as
                // their data.
                fireEvent(PAGE_LOADED_EVENT, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (!LOCALHOST.equals(uri.getHost())) {
                    // Any other host gets null, which lets the WebView load the request over the
                    // network as usual.
                    return null;
                }
                String path = uri.getPath().substring(1);
                InputStream inputStream = steroidsApplication.openInputStream(path);
                if (inputStream == null) {
                    // When the application has no such file, the page gets a plain-text 404 with
                    // no body instead of a network fetch.
                    return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null);
                }
                // The MIME type is guessed from the file name's extension, e.g. text/html for
                // index.html.
                return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), "UTF-8", inputStream);
            }
        });

        mWrapper = new AGFrameLayout(activity);
        // The WebView fills the whole wrapper; asView hands out the bare WebView and getWrapper
        // hands out this frame.
        mWrapper.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void fireEvent(String event, Object data) {
        // Removing the list first makes each handler one-shot. A handler that calls on() for the
        // same event during the loop lands in a new list, which waits for the next firing.
        List<EventService.EventHandlerInterface> handlers = mEventHandlers.remove(event);
        if (handlers != null) {
            for (EventService.EventHandlerInterface handler : handlers) {
                handler.call(data);
            }
        }
    }

    @Override
    public void on(String event, EventService.EventHandlerInterface handler) {
        // A list is created on first use. The same handler added twice is called twice.
        if (!mEventHandlers.containsKey(event)) {
            mEventHandlers.put(event, new ArrayList<EventService.EventHandlerInterface>());
        }
        mEventHandlers.get(event).add(handler);
    }

    @Override
    public View getWrapper() {
        return mWrapper;
    }

    @Override
    public View asView() {
        return mWebView;
    }

    @Override
    public void loadUrl(String url) {
        Log.d(TAG, "loadUrl " + url);
        mWebView.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return mWebView.getUrl();
    }

    @Override
    public void setViewStack(ViewStackInterface viewStack) {
        mViewStack = viewStack;
    }

    @Override
    public void setWebViewVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the hidden WebView keeps its place in the layout.
        mWebView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroy() {
        // Handlers still waiting are dropped without being called.
        mEventHandlers.clear();
        mWebView.destroy();
    }

    @Override
    public void executeJavascript(String javascript) {
        // The script's result is discarded because no callback is passed.
        mWebView.evaluateJavascript(javascript, null);
    }

    /**
     * Back goes to the screen of this web view.
     */
    @Override
    public EventDelegateResult handleOnKeyDownEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mScreenView != null) {
            // The screen view's answer, handled or not, becomes this web view's answer.
            return mScreenView.handleBackButton();
        }
        return EventDelegateResult.NOT_HANDLED;
    }

    @Override
    public EventDelegateResult handleOnKeyUpEvent(int keyCode, KeyEvent event) {
        return EventDelegateResult.NOT_HANDLED;
    }

    @Override
    public ScreenViewInterface getScreenView() {
        return mScreenView;
    }

    @Override
    public void setScreenView(ScreenViewInterface screenView) {
        mScreenView = screenView;
    }

    @Override
    public TitleBarContainerInterface getTitleBarContainer() {
        return mTitleBarContainer;
    }

    @Override
    public void setTitleBarContainer(TitleBarContainerInterface titleBarContainer) {
        mTitleBarContainer = titleBarContainer;
    }

    @Override
    public AGJsonObject getWebViewContext() {
        AGJsonObject context = new AGJsonObject();
        context.put("location", getUrl());
        if (mViewStack != null) {
            for (Map.Entry<String, AGWebViewInterface> preLoaded : mViewStack.getPreLoadedWebViews().entrySet()) {
                if (preLoaded.getValue() == this) {
                    context.put("id", preLoaded.getKey());
                }
            }
        }
        return context;
    }

    @Override
    public String toString() {
        return "AGWebView " + getUrl();
    }
}
