/*
 * A layer's title bar: a back button, replaceable left and right button rows, show and hide with
 * optional animation, and asView for placement.
 */
package com.galvirex.ui;

import android.view.View;

import java.util.List;

public interface TitleBarInterface {

    public TitleBarButtonInterface getBackButton();

    public void setLeftButtons(List<TitleBarButtonInterface> buttons);

    public void setRightButtons(List<TitleBarButtonInterface> buttons);

    public void show(boolean animated);

    public void hide(boolean animated);

    public View asView();
}
