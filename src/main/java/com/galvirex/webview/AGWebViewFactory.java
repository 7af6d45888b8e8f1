/*
 * Makes AGWebViews that share the activity, SteroidsApplication and ApiBridge given once at
 * construction. It starts loading the requested URL before returning, so callers get a web view
 * whose page is already on its way, and they can still register on() handlers for its load event.
 */
package com.galvirex.webview;

import android.app.Activity;

import com.galvirex.api.ApiBridge;
import com.galvirex.app.SteroidsApplication;
import com.galvirex.ui.webview.AGWebView;
import com.galvirex.ui.webview.AGWebViewInterface;

public class AGWebViewFactory implements AGWebViewFactoryInterface {

    private final Activity mActivity;
    private final SteroidsApplication mSteroidsApplication;
    private final ApiBridge mApiBridge;

    public AGWebViewFactory(Activity activity, SteroidsApplication steroidsApplication, ApiBridge apiBridge) {
        mActivity = activity;
        mSteroidsApplication = steroidsApplication;
        mApiBridge = apiBridge;
    }

    @Override
    public AGWebViewInterface createWebView(String url) {
        AGWebViewInterface webView = new AGWebView(mActivity, mSteroidsApplication, mApiBridge);
        webView.loadUrl(url);
        return webView;
    }
}
