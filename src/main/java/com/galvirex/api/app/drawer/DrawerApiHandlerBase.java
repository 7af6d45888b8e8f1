/*
 * Base of the drawer handlers: it picks a screen, asks the view stack for the drawer screen that
 * holds it and passes that drawer to the subclass, or fails the call when there is none.
 */
package com.galvirex.api.app.drawer;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.ApiHandlerBase;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.DrawerScreenViewInterface;
import com.galvirex.ui.ScreenViewInterface;

/**
 * Acts on the drawer screen that holds the active web view's screen when useCurrentScreen, else
 * the calling page's.
 */
public abstract class DrawerApiHandlerBase extends ApiHandlerBase {

    private final boolean mUseCurrentScreen;

    public DrawerApiHandlerBase(AGAndroidApplicationInterface agAndroidApplication, boolean useCurrentScreen) {
        super(agAndroidApplication);
        mUseCurrentScreen = useCurrentScreen;
    }

    @Override
    public void call(CallContextInterface callContext) {
        // The flag is fixed when the handler is constructed, so each subclass chooses once between
        // the active screen and the screen of the page that called.
        ScreenViewInterface screen = mUseCurrentScreen ? getViewStack().getActiveScreen()
                : callContext.getWebView().getScreenView();
        DrawerScreenViewInterface drawer = getViewStack().getDrawerViewForScreenView(screen);
        if (drawer != null) {
            callWithDrawer(callContext, drawer);
        } else {
            callContext.fail("Could not find a drawer");
        }
    }

    protected abstract void callWithDrawer(CallContextInterface callContext, DrawerScreenViewInterface drawer);
}
