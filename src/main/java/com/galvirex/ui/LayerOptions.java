/*
 * Keeps a layer's animation options and whether the layer hides the navigation bar. update reads
 * dotted "parameters.*" paths from a message and overwrites only the settings the message carries,
 * so values from earlier calls persist.
 */
package com.galvirex.ui;

import com.galvirex.json.AGJsonObject;

public class LayerOptions {

    private static final String PARAMETERS_ANIMATED = "parameters.animated";
    private static final String PARAMETERS_ANIMATION = "parameters.animation";
    private static final String PARAMETERS_DURATION = "parameters.duration";
    private static final String PARAMETERS_CURVE = "parameters.curve";

    private final AnimationOptions mAnimationOptions = new AnimationOptions();
    /**
     * Can only be written here; the code shown never reads it back.
     */
    private boolean mHidesNavigationBar = false;

    public AnimationOptions getAnimationOptions() {
        return mAnimationOptions;
    }

    public void setHidesNavigationBar(boolean hidesNavigationBar) {
        mHidesNavigationBar = hidesNavigationBar;
    }

    /**
     * The message's parameters animated, animation, duration and curve replace those set.
     */
    public void update(AGJsonObject message) {
        // When "animated" is absent, the current enabled state is passed as the default and so is
        // kept.
        mAnimationOptions.setEnabled(message.getBoolean(PARAMETERS_ANIMATED, mAnimationOptions.isEnabled()));
        if (message.getString(PARAMETERS_ANIMATION) != null) {
            mAnimationOptions.setAnimation(message.getString(PARAMETERS_ANIMATION));
        }
        if (message.getString(PARAMETERS_DURATION) != null) {
            // The duration arrives as text in seconds, for example "0.35" becomes 0.35; text that
            // is not a number makes parseDouble throw NumberFormatException.
            mAnimationOptions.setDuration(Double.parseDouble(message.getString(PARAMETERS_DURATION)));
        }
        if (message.getString(PARAMETERS_CURVE) != null) {
            mAnimationOptions.setCurve(message.getString(PARAMETERS_CURVE));
        }
    }
}
