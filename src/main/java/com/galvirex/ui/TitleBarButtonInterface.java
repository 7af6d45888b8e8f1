/*
 * A title bar button that can be shown, hidden and labelled, and placed in a layout through
 * asView.
 */
package com.galvirex.ui;

import android.view.View;

public interface TitleBarButtonInterface {

    public boolean isVisible();

    public void show();

    public void hide();

    public void setText(String text);

    public View asView();
}
