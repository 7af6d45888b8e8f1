/*
 * Replaces every container on the current layers screen with one preloaded web view named by
 * parameters.id. Only a preloaded view is accepted, and the call fails when none matches. Layer
 * options from the message are applied to the screen, and the new title-bar container replaces all
 * existing ones. The transition end and success follow only after the returned Async resolves.
 */
package com.galvirex.api.app.layer;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.LayerOptions;
import com.galvirex.ui.LayersScreenViewInterface;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.webview.AGWebViewInterface;
import com.galvirex.utils.Async;

public class ReplaceLayersApiHandler extends LayerApiHandlerBase {

    public static final String PARAMETERS_ID = "parameters.id";

    public ReplaceLayersApiHandler(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication);
    }

    @Override
    public void callWithLayer(final CallContextInterface callContext, LayersScreenViewInterface layersScreen) {
        // A missing id is passed on as null, and a null lookup result takes the fail branch below.
        String id = callContext.getMessage().getString(PARAMETERS_ID);
        AGWebViewInterface webView = getPreloadedWebView(id);

        if (webView != null) {
            // paired with notifyTransitionEndedAfterDelay once the replacement resolves
            getViewStack().notifyTransitionStarted();
            LayerOptions options = layersScreen.getLayerOptions();
            // No default animation is set here, so the screen's existing options are changed only
            // by what the message carries.
            options.update(callContext.getMessage());

            TitleBarContainerInterface container = getViewStack().createTitleBarContainer(webView);
            Async async = layersScreen.replaceAllContainers(container);

            async.onResolved(new Runnable() {
                @Override
                public void run() {
                    getViewStack().notifyTransitionEndedAfterDelay();
                    callContext.success();
                }
            });
        }
        else {
            callContext.fail("Could not find a preloaded layer with the identifier provided");
        }
    }
}
