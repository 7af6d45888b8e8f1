package com.galvirex.utils;

import android.content.Context;

/**
 * Converts between pixels and density independent pixels of the given context's display.
 */
public class UIUtils {

    private final float mDensity;

    public UIUtils(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public float pixelsToDIP(int pixels) {
        return pixels / mDensity;
    }

    public int pixelsFromDIP(int dip) {
        return Math.round(dip * mDensity);
    }
}
