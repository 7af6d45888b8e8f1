package com.galvirex.ui;

import com.galvirex.utils.Async;

/**
 * A stack of layers, each a title bar container with its web view.
 */
public interface LayersScreenViewInterface extends ScreenViewInterface {

    public Async presentContainer(TitleBarContainerInterface titleBarContainer);

    public Async popTopContainer();

    public Async popAllContainers();

    public Async replaceAllContainers(TitleBarContainerInterface titleBarContainer);

    public Async popContainer(TitleBarContainerInterface titleBarContainer);

    public TitleBarContainerInterface getTopContainer();

    public boolean isRootView(TitleBarContainerInterface titleBarContainer);

    public LayerOptions getLayerOptions();
}
