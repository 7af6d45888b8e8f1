/*
 * Unloads a preloaded web view named by parameters.id through the view stack's
 * discardOrKeepWebView. It fails the call when the id matches no preloaded view or when that view
 * is still in use.
 */
package com.galvirex.api.app.layer;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.ApiHandlerBase;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

public class UnloadLayerApiHandler extends ApiHandlerBase {
    private static final String PARAMETERS_ID = "parameters.id";

    public UnloadLayerApiHandler(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication);
    }

    @Override
    public void call(CallContextInterface callContext) {
        String id = callContext.getMessage().getString(PARAMETERS_ID);
        AGWebViewInterface preLoaded = getViewStack().getPreLoaded(id);

        // The lookup must succeed before isInUse is asked about the view.
        if (preLoaded == null) {
            callContext.fail("A preloaded layer with identifier " + id + " could not be found");
        }
        else if (getViewStack().isInUse(preLoaded)) {
            callContext.fail("Cannot unload a preloaded layer which is currently in use in the application");
        }
        else {
            // Reached only for a found view that is not in use. Success follows straight away,
            // with no Async to wait on.
            getViewStack().discardOrKeepWebView(preLoaded, true);
            callContext.success();
        }
    }
}
