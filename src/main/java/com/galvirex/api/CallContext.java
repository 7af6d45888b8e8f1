/*
 * Holds one page call's parsed message and web view, and answers by running JavaScript in that
 * same web view.
 */
package com.galvirex.api;

import android.util.Log;

import com.galvirex.event.EventService;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.webview.AGWebViewInterface;

/**
 * Answers the calling page with an "apicallback" event whose detail holds the message's
 * "callback", the "status" (success or failure) and the "result" or the failure's "message".
 */
public class CallContext implements CallContextInterface {

    private static final String TAG = CallContext.class.getName();
    public static final String API_CALLBACK_EVENT = "apicallback";
    private static final String CALLBACK = "callback";

    private final AGWebViewInterface mWebView;
    private final AGJsonObject mMessage;

    public CallContext(AGWebViewInterface webView, AGJsonObject message) {
        mWebView = webView;
        mMessage = message;
    }

    @Override
    public AGJsonObject getMessage() {
        return mMessage;
    }

    @Override
    public AGWebViewInterface getWebView() {
        return mWebView;
    }

    @Override
    public void success() {
        // Sends an empty object, so the page receives result {}.
        success(new AGJsonObject());
    }

    @Override
    public void success(AGJsonObject result) {
        answer("success", "result", result);
    }

    @Override
    public void fail(String reason) {
        Log.d(TAG, "Call failed: " + reason + " " + mMessage);
        answer("failure", "message", reason);
    }

    /**
     * For example, a message with callback "1" answered by fail("x") runs
     * document.dispatchEvent(new CustomEvent("apicallback", {detail:
     * {"callback":"1","status":"failure","message":"x"}})). Each success or fail sends a new
     * event; nothing here stops a second answer to the same call.
     */
    private void answer(String status, String key, Object value) {
        AGJsonObject answer = new AGJsonObject();
        answer.put(CALLBACK, mMessage.getString(CALLBACK));
        answer.put("status", status);
        answer.put(key, value);
        mWebView.executeJavascript(EventService.toJavascript(API_CALLBACK_EVENT, answer));
    }
}
