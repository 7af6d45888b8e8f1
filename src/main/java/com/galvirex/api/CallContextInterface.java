package com.galvirex.api;

import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.webview.AGWebViewInterface;

/**
 * One call of a page: its message, with the call's "parameters", and the answer to the page.
 */
public interface CallContextInterface {

    public AGJsonObject getMessage();

    /**
     * The web view of the calling page.
     */
    public AGWebViewInterface getWebView();

    public void success();

    public void success(AGJsonObject result);

    public void fail(String reason);
}
