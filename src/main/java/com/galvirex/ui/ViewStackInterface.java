/*
 * Central contract of the UI. Factory methods create web views, title bar containers, layers
 * screens and tab screens. Screens report back through the notify methods when a screen or
 * container becomes active or is removed, and when transitions start and end. Preloaded web views
 * are kept by id, modals are opened and closed with Async results, and key events are delegated
 * and answered with an EventDelegateResult.
 */
package com.galvirex.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.galvirex.app.EventDelegateResult;
import com.galvirex.json.AGJsonArray;
import com.galvirex.ui.webview.AGWebViewInterface;
import com.galvirex.utils.Async;

import java.util.List;
import java.util.Map;

/**
 * Builds the app's screens from its description and keeps them, with every web view, the
 * preloaded ones by id, and the modals.
 */
public interface ViewStackInterface {

    public View getLoadingView();

    public void dismissInitialView();

    public void showInitialView();

    public boolean isInitialViewOpen();

    public AGWebViewInterface getInitialViewWebView();

    public DrawerScreenViewInterface getDrawerViewForScreenView(ScreenViewInterface screenView);

    public Async replaceTabs(TabScreenViewInterface tabScreenView, AGJsonArray tabsJsonArray);

    public void loadNativeCss(String fileName);

    public void loadNativeCssFromContent(String content, String fileName);

    public void updateStyles();

    public void liveReloadAllWebViews();

    public void broadcastToAllWebViews(String jsString);

    public void destroy();

    public void afterDelay(int delay, Runnable action);

    public void presentScreen(ScreenViewInterface screenView);

    public TitleBarContainerInterface createTitleBarContainer(AGWebViewInterface webView);

    public AGWebViewInterface createWebView(String url);

    public LayersScreenViewInterface createLayersScreenView();

    public TabScreenViewInterface createTabScreenView();

    /**
     * TabScreenView.addTab uses this to build a tab's icon from a relative path.
     */
    public ImageView loadImageView(String relativePath);

    public ScreenViewInterface getActiveScreen();

    public AGWebViewInterface getActiveWebView();

    public boolean isTransitionInProgress();

    public void notifyTransitionStarted();

    public void notifyTransitionEndedAfterDelay();

    public void notifyTransitionEnded();

    public Async presentModal(AGWebViewInterface webView, LayerOptions layerOptions);

    public Async closeTopModal(boolean animated);

    public Async closeAllModal(boolean animated);

    public boolean hasOpenModal();

    public void notifyActiveContainer(TitleBarContainerInterface layerContainer);

    /**
     * TabScreenView calls this each time it shows a tab, and again after adding a tab so that the
     * current tab stays the active one.
     */
    public void notifyActiveScreen(ScreenViewInterface screenView);

    public void notifyContainerRemoved(TitleBarContainerInterface layerContainer);

    /**
     * TabScreenView calls this for a tab screen it replaces and for every tab it removes.
     */
    public void notifyScreenRemoved(ScreenViewInterface screenView);

    public void preLoadWebViews(List<Map<String, String>> listOfPreLoads);

    public AGWebViewInterface preLoadWebView(String id, String url);

    public void addPreLoadedWebView(String id, AGWebViewInterface webView);

    public AGWebViewInterface getPreLoaded(String id);

    public Map<String, AGWebViewInterface> getPreLoadedWebViews();

    public boolean isPreLoaded(AGWebViewInterface webView);

    public boolean preLoadedExists(String id);

    public boolean isInUse(AGWebViewInterface preLoaded);

    public void discardOrKeepWebView(AGWebViewInterface webView, boolean removePreloads);

    public EventDelegateResult delegateOnKeyDown(int keyCode, KeyEvent event);

    public EventDelegateResult delegateOnKeyUp(int keyCode, KeyEvent event);

    /**
     * Screens and containers call this before adding a view elsewhere, because a view can have
     * only one parent.
     */
    public void removeFromParent(View view);

    public void preRenderContainer(TitleBarContainerInterface titleBarContainer);

    public void preRenderWebView(AGWebViewInterface webView);

    public boolean hasTabScreen(AGWebViewInterface webView);

    public TabScreenViewInterface getTabScreen(AGWebViewInterface webView);
}
