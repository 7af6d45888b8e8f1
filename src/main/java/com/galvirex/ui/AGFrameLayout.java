package com.galvirex.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame layout of the view stack's screens and containers.
 */
public class AGFrameLayout extends FrameLayout {

    public AGFrameLayout(Context context) {
        super(context);
    }
}
