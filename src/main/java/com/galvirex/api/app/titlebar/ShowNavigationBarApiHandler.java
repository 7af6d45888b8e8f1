/*
 * Shows the title bar, clears hidesNavigationBar on the container's layers screen if it has one,
 * and reports success.
 */
package com.galvirex.api.app.titlebar;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.TitleBarInterface;

public class ShowNavigationBarApiHandler extends TitleBarApiHandlerBase {

    private static final String PARAMETERS_ANIMATED = "parameters.animated";

    public ShowNavigationBarApiHandler(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication, true);
    }

    @Override
    protected void callWithTitleBar(CallContextInterface callContext, TitleBarContainerInterface titleBarContainer, TitleBarInterface titleBar) {
        // Unlike the visibility call, animation defaults to false here, so a message without
        // parameters.animated shows the bar without animation.
        boolean animated = callContext.getMessage().getBoolean(PARAMETERS_ANIMATED, false);

        titleBar.show(animated);

        if (titleBarContainer.getLayersScreenView() != null) {
            titleBarContainer.getLayersScreenView().getLayerOptions().setHidesNavigationBar(false);
        }
        callContext.success();
    }
}
