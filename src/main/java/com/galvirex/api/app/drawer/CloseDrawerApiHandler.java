/*
 * Closes the drawer and, when the message names a center view, first installs that view as the
 * drawer's main content. The center web view comes from a preloaded id or, failing that, from a
 * new web view created from a URL. It is wrapped in a title-bar container inside a new layers
 * screen, and displayMainContent swaps that screen in. The drawer is closed and success reported
 * whether or not a center view was found.
 */
package com.galvirex.api.app.drawer;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.DrawerScreenViewInterface;
import com.galvirex.ui.LayersScreenViewInterface;
import com.galvirex.ui.ScreenViewInterface;
import com.galvirex.ui.TabScreenView;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

public class CloseDrawerApiHandler extends DrawerApiHandlerBase {
    public static final String PARAMETERS_CENTER_ID = "parameters.center.id";
    public static final String PARAMETERS_CENTER_URL = "parameters.center.url";

    public CloseDrawerApiHandler(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication, true);
    }

    @Override
    protected void callWithDrawer(final CallContextInterface callContext, DrawerScreenViewInterface drawer) {
        String centerId = callContext.getMessage().getString(PARAMETERS_CENTER_ID);
        String centerUrl = callContext.getMessage().getString(PARAMETERS_CENTER_URL);

        AGWebViewInterface centerWebView = null;

        // An id takes priority over a URL, so with both present the URL is ignored. An id that
        // matches no preloaded view leaves the main content unchanged rather than falling back to
        // the URL.
        if (centerId != null) {
            centerWebView = getPreloadedWebView(centerId);
        }
        else if (centerUrl != null) {
            centerWebView = createWebView(centerUrl);
        }

        if (centerWebView != null) {
            TitleBarContainerInterface center = getViewStack().createTitleBarContainer(centerWebView);
            LayersScreenViewInterface layersScreen = getViewStack().createLayersScreenView();
            layersScreen.presentContainer(center);

            displayMainContent(drawer, layersScreen);
        }

        drawer.close();
        callContext.success();
    }

    private void displayMainContent(DrawerScreenViewInterface drawer, LayersScreenViewInterface layersScreen) {
        ScreenViewInterface currentMainScreen = drawer.getMainContent();

        // Present the content based on whether the main content is a tab or not
        if (currentMainScreen instanceof TabScreenView) {
            TabScreenView tabView = (TabScreenView)currentMainScreen;
            // The tab view stays as the drawer's main content and only its current screen is
            // replaced.
            tabView.replaceCurrentScreen(layersScreen);
        }
        else {
            drawer.setMainContent(layersScreen);
        }
    }
}
