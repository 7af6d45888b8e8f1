package com.galvirex.ui;

/**
 * An animation by name (slideFromRight, slideFromLeft, slideFromTop, slideFromBottom, any other
 * name fades), its duration in seconds and its curve (easeInOut, easeIn, easeOut, linear). A new
 * one is disabled: no animation.
 */
public class AnimationOptions {

    private boolean mEnabled = false;
    private String mAnimation;
    private double mDuration;
    private String mCurve;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public String getAnimation() {
        return mAnimation;
    }

    public void setAnimation(String animation) {
        mAnimation = animation;
    }

    public double getDuration() {
        return mDuration;
    }

    public void setDuration(double duration) {
        mDuration = duration;
    }

    public String getCurve() {
        return mCurve;
    }

    public void setCurve(String curve) {
        mCurve = curve;
    }
}
