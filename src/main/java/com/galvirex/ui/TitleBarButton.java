/*
 * Adapts a platform Button to TitleBarButtonInterface: visibility maps to View.VISIBLE and
 * View.GONE, and asView returns the button itself for placement in title bar rows.
 */
package com.galvirex.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class TitleBarButton extends Button implements TitleBarButtonInterface {

    public TitleBarButton(Context context) {
        super(context);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so a hidden button takes no space in its row.
        setVisibility(View.GONE);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    @Override
    public View asView() {
        return this;
    }
}
