/*
 * Base of the layer handlers: it checks that the view stack's active screen is a layers screen and
 * passes it to the subclass, failing the call otherwise.
 */
package com.galvirex.api.app.layer;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.ApiHandlerBase;
import com.galvirex.api.CallContextInterface;
import com.galvirex.ui.LayersScreenViewInterface;
import com.galvirex.ui.ScreenViewInterface;

/**
 * Acts on the layers screen of the active web view.
 */
public abstract class LayerApiHandlerBase extends ApiHandlerBase {

    public LayerApiHandlerBase(AGAndroidApplicationInterface agAndroidApplication) {
        super(agAndroidApplication);
    }

    @Override
    public void call(CallContextInterface callContext) {
        ScreenViewInterface screen = getViewStack().getActiveScreen();
        // A null active screen also fails here, because instanceof is false for null.
        if (screen instanceof LayersScreenViewInterface) {
            callWithLayer(callContext, (LayersScreenViewInterface) screen);
        } else {
            callContext.fail("Could not find a layers screen");
        }
    }

    protected abstract void callWithLayer(CallContextInterface callContext, LayersScreenViewInterface layersScreen);
}
