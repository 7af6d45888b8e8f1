package com.galvirex.android.application;

import com.galvirex.ui.ViewStackInterface;

/**
 * What the API handlers are built with.
 */
public interface AGAndroidApplicationInterface {

    public ViewStackInterface getViewStack();
}
