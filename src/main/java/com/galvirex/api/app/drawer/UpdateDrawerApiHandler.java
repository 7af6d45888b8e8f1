/*
 * Applies new drawer options from the call's parameters object and refreshes the drawer. Left and
 * right ids, when present, are checked against the preloaded web views first, so a bad id fails
 * the call before any option changes. The views found are not used beyond that check. The options
 * are then merged with DrawerOptions.update and pushed to the view by updateWithOptions.
 */
package com.galvirex.api.app.drawer;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.DrawerOptions;
import com.galvirex.ui.DrawerScreenViewInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

public class UpdateDrawerApiHandler extends DrawerApiHandlerBase {
    private static final String PARAMETERS = "parameters";
    private static final String PARAMETERS_LEFT_ID = "parameters.left.id";
    private static final String PARAMETERS_RIGHT_ID = "parameters.right.id";

    public UpdateDrawerApiHandler(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication, true);
    }

    @Override
    protected void callWithDrawer(CallContextInterface callContext, DrawerScreenViewInterface drawer) {
        String leftId = callContext.getMessage().getString(PARAMETERS_LEFT_ID);
        String rightId = callContext.getMessage().getString(PARAMETERS_RIGHT_ID);

        // A missing id is allowed. Only an id that matches no preloaded view fails the call.
        if (leftId != null) {
            AGWebViewInterface leftWebView = getPreloadedWebView(leftId);
            if (leftWebView == null) {
                callContext.fail("Could not find a preloaded layer with the identifier provided");
                return;
            }
        }

        if (rightId != null) {
            AGWebViewInterface rightWebView = getPreloadedWebView(rightId);
            if (rightWebView == null) {
                callContext.fail("Could not find a preloaded layer with the identifier provided");
                return;
            }
        }

        DrawerOptions options = drawer.getDrawerOptions();
        // The whole parameters object is passed, so the left and right ids checked above are part
        // of what update receives.
        options.update(callContext.getMessage().getObject(PARAMETERS));

        drawer.updateWithOptions();
        callContext.success();
    }
}
