package com.galvirex.ui;

import android.view.View;

import com.galvirex.app.EventDelegateResult;

/**
 * A screen of the view stack. Screens nest: a layers screen may be a tab's screen, a tab screen
 * the main content of a drawer screen.
 */
public interface ScreenViewInterface {

    public View asView();

    public void setViewStack(ViewStackInterface viewStack);

    public ScreenViewInterface getParentScreen();

    public void setParentScreen(ScreenViewInterface parentScreen);

    public EventDelegateResult handleBackButton();
}
