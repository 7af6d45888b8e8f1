package com.galvirex.ui;

import android.view.View;

import com.galvirex.ui.webview.AGWebViewInterface;

/**
 * A layer: a title bar above a web view, with a loading view that can cover the web view.
 */
public interface TitleBarContainerInterface {

    public AGWebViewInterface getWebView();

    public TitleBarInterface getTitleBar();

    public void presentWebView();

    /**
     * Presents the web view covered by the loading view.
     */
    public void presentLoading();

    public void hideLoading();

    public void hideLoading(int delay);

    public LayersScreenViewInterface getLayersScreenView();

    public void setLayersScreenView(LayersScreenViewInterface layersScreenView);

    public void setViewStack(ViewStackInterface viewStack);

    /**
     * Lets go of the web view, so that it can be shown elsewhere.
     */
    public void removeAllViews();

    public boolean requestFocus();

    public View asView();
}
