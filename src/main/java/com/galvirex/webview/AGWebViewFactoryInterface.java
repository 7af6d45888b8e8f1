/*
 * Hands out a web view for a URL without exposing how it is built.
 */
package com.galvirex.webview;

import com.galvirex.ui.webview.AGWebViewInterface;

public interface AGWebViewFactoryInterface {

    public AGWebViewInterface createWebView(String url);
}
