/*
 * Shows or hides the title bar according to parameters.visible and records the choice on the
 * container's layers screen, then reports success. animated defaults to true and visible to false,
 * so a message with neither parameter hides the bar with animation.
 */
package com.galvirex.api.app.titlebar;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.TitleBarInterface;

public class SetNavigationBarVisibilityApiHandler extends TitleBarApiHandlerBase {

    public SetNavigationBarVisibilityApiHandler(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication, true);
    }

    @Override
    protected void callWithTitleBar(CallContextInterface callContext, TitleBarContainerInterface titleBarContainer, TitleBarInterface titleBar) {
        boolean animated = callContext.getMessage().getBoolean("parameters.animated", true);
        boolean visible = callContext.getMessage().getBoolean("parameters.visible", false);

        if (visible) {
            titleBar.show(animated);
        }
        else {
            titleBar.hide(animated);
        }

        // hidesNavigationBar is set to the inverse of visible, and only when the container sits in
        // a layers screen.
        if (titleBarContainer.getLayersScreenView() != null) {
            titleBarContainer.getLayersScreenView().getLayerOptions().setHidesNavigationBar(!visible);
        }
        callContext.success();
    }
}
