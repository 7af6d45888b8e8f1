/*
 * Presents a web view as a modal through the view stack and refuses to start while another
 * transition is in progress. The view is preloaded or created from the message. A fresh
 * LayerOptions gets slide-from-top defaults, the message then updates it, and it is handed to
 * presentModal. When the returned Async resolves, the transition end is signalled, success is
 * reported and the after-animation hook runs, in that order.
 */
package com.galvirex.api.app.modal;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.ApiHandlerBase;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.AnimationOptions;
import com.galvirex.ui.LayerOptions;
import com.galvirex.ui.webview.AGWebViewInterface;
import com.galvirex.utils.Async;

public class OpenModalApiHandler extends ApiHandlerBase {
    private static final String CURVE = "easeInOut";
    private static final double DURATION = 0.3;

    public OpenModalApiHandler(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication);
    }

    @Override
    public void call(final CallContextInterface callContext) {
        // The check comes before any view is looked up or created, so a rejected call creates
        // nothing.
        if (getViewStack().isTransitionInProgress()) {
            callContext.fail("Cannot open modal while another transition is in progress");
        }
        else {
            AGWebViewInterface view = getPreLoadedOrCreateNewWebView(callContext);

            // A null view ends the call here, with no success or failure from this method.
            if (view != null) {
                getViewStack().notifyTransitionStarted();

                // A new options object is built for each call, so modal settings never carry over
                // between calls.
                LayerOptions options = new LayerOptions();
                setupDefaultModalAnimationOptions(options.getAnimationOptions());
                options.update(callContext.getMessage());
                notifyBeforeAnimationHook();
                Async async = getViewStack().presentModal(view, options);
                async.onResolved(new Runnable() {
                    @Override
                    public void run() {
                        getViewStack().notifyTransitionEndedAfterDelay();
                        callContext.success();
                        notifyAfterAnimationHook();
                    }
                });
            }
        }
    }

    /**
     * Sets the four animation fields that make up the modal defaults. The message may override any
     * of them afterwards.
     */
    public void setupDefaultModalAnimationOptions (AnimationOptions animationOptions) {
        animationOptions.setEnabled(true);
        animationOptions.setAnimation("slideFromTop");
        animationOptions.setDuration(DURATION);
        animationOptions.setCurve(CURVE);
    }
}
