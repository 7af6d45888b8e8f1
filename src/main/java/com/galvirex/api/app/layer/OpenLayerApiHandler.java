/*
 * Pushes a web view as a new layer onto the current layers screen. The view is either preloaded or
 * newly created from the message. If none results, this method reports neither success nor
 * failure. Default animation settings (slide from right, 0.3 duration, easeInOut) go onto the
 * screen's layer options, the message then updates them, and the container is presented. Success,
 * the after-animation hook and the delayed transition end all run once the presentation's Async
 * resolves, closing the transition started before.
 */
package com.galvirex.api.app.layer;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.AnimationOptions;
import com.galvirex.ui.LayerOptions;
import com.galvirex.ui.LayersScreenViewInterface;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.webview.AGWebViewInterface;
import com.galvirex.utils.Async;

public class OpenLayerApiHandler extends LayerApiHandlerBase {
    private static final String CURVE = "easeInOut";
    private static final double DURATION = 0.3;

    public OpenLayerApiHandler(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication);
    }

    @Override
    public void callWithLayer(final CallContextInterface callContext, LayersScreenViewInterface layersScreen) {
        AGWebViewInterface webView = getPreLoadedOrCreateNewWebView(callContext);

        if (webView != null) {
            getViewStack().notifyTransitionStarted();

            LayerOptions options = layersScreen.getLayerOptions();

            // apply the default animation options before the message overrides them
            setupDefaultLayerAnimationOptions(options.getAnimationOptions());
            options.update(callContext.getMessage());

            TitleBarContainerInterface container = getViewStack().createTitleBarContainer(webView);
            // The before hook fires ahead of presentation and the after hook only in the resolved
            // callback, so the two bracket the animation.
            notifyBeforeAnimationHook();
            // presentContainer returns an Async, and the callback below holds back completion
            // until it resolves.
            Async async = layersScreen.presentContainer(container);
            async.onResolved(new Runnable() {
                @Override
                public void run() {
                    callContext.success();
                    notifyAfterAnimationHook();
                    getViewStack().notifyTransitionEndedAfterDelay();
                }
            });
        }
    }

    /**
     * Overwrites enabled, animation, duration and curve, so any values an earlier call left in
     * these four fields are replaced.
     */
    private void setupDefaultLayerAnimationOptions(AnimationOptions animationOptions) {
        animationOptions.setEnabled(true);
        animationOptions.setAnimation("slideFromRight");
        animationOptions.setDuration(DURATION);
        animationOptions.setCurve(CURVE);
    }
}
