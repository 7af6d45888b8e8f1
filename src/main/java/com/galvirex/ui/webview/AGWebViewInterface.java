package com.galvirex.ui.webview;

import android.view.KeyEvent;
import android.view.View;

import com.galvirex.app.EventDelegateResult;
import com.galvirex.event.EventService;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.ScreenViewInterface;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.ViewStackInterface;

/**
 * A page of the app. "pageLoadedEvent" fires when its page has loaded.
 */
public interface AGWebViewInterface {

    /**
     * The view that holds the web view; it is what screens and layouts add.
     */
    public View getWrapper();

    public View asView();

    /**
     * The handler is called once, at the next time the event fires.
     */
    public void on(String event, EventService.EventHandlerInterface handler);

    public void loadUrl(String url);

    public String getUrl();

    public void setViewStack(ViewStackInterface viewStack);

    public void setWebViewVisible(boolean visible);

    public void destroy();

    public void executeJavascript(String javascript);

    public EventDelegateResult handleOnKeyDownEvent(int keyCode, KeyEvent event);

    public EventDelegateResult handleOnKeyUpEvent(int keyCode, KeyEvent event);

    public ScreenViewInterface getScreenView();

    public void setScreenView(ScreenViewInterface screenView);

    public TitleBarContainerInterface getTitleBarContainer();

    public void setTitleBarContainer(TitleBarContainerInterface titleBarContainer);

    /**
     * What the pages are told of this web view in events: its location, and its id if preloaded.
     */
    public AGJsonObject getWebViewContext();
}
