/*
 * An AnimationContext is built with options, a view and a parent. Callers choose a direction with
 * in() or out(), call applyAnimations to set the starting pose and build the animator, add
 * callbacks with onAnimationEnd, then call start. The direction must be chosen before
 * applyAnimations, because that method reads mIn. Util.fadeIn and fadeOut build an enabled
 * 0.3-second fade with a null parent, which works because only slides read the parent.
 */
package com.galvirex.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.galvirex.ui.AnimationOptions;
import com.galvirex.utils.Async;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates a view in or out of its parent as its options say: a slide from or to the parent's
 * edge that the animation names, or a fade. With the options disabled, start() only runs the
 * end callbacks.
 */
public class AnimationContext {

    public static final Util util = new Util();

    private static final String SLIDE_FROM_RIGHT = "slideFromRight";
    private static final String SLIDE_FROM_LEFT = "slideFromLeft";
    private static final String SLIDE_FROM_TOP = "slideFromTop";
    private static final String SLIDE_FROM_BOTTOM = "slideFromBottom";
    private static final String FADE = "fade";

    private final AnimationOptions mAnimationOptions;
    private final View mView;
    private final ViewGroup mParent;
    private final List<Runnable> mOnAnimationEnd = new ArrayList<>();
    /**
     * Defaults to in; out() must be called before applyAnimations to take effect.
     */
    private boolean mIn = true;
    /**
     * Stays null when the options are disabled or applyAnimations was not called; start then runs
     * the callbacks at once.
     */
    private ObjectAnimator mAnimator;

    public AnimationContext(AnimationOptions animationOptions, View view, ViewGroup parent) {
        mAnimationOptions = animationOptions;
        mView = view;
        mParent = parent;
    }

    public AnimationContext in() {
        mIn = true;
        return this;
    }

    public AnimationContext out() {
        mIn = false;
        return this;
    }

    /**
     * Puts the view where the animation starts and prepares it.
     */
    public AnimationContext applyAnimations() {
        if (!mAnimationOptions.isEnabled()) {
            return this;
        }
        // String.valueOf turns a null name into "null", so a missing animation falls through to
        // the fade instead of throwing.
        String animation = String.valueOf(mAnimationOptions.getAnimation());
        boolean horizontal = animation.equals(SLIDE_FROM_RIGHT) || animation.equals(SLIDE_FROM_LEFT);
        boolean vertical = animation.equals(SLIDE_FROM_BOTTOM) || animation.equals(SLIDE_FROM_TOP);
        if (horizontal || vertical) {
            // the offset of the edge the view slides from
            float x = horizontal ? (animation.equals(SLIDE_FROM_RIGHT) ? mParent.getWidth() : -mParent.getWidth()) : 0;
            // For example, slideFromRight in a parent 1080 pixels wide moves in from translationX
            // 1080 to 0, or out from 0 to 1080; slideFromTop uses minus the parent's height.
            float y = vertical ? (animation.equals(SLIDE_FROM_BOTTOM) ? mParent.getHeight() : -mParent.getHeight()) : 0;
            // Moving out starts from the resting position 0.
            mView.setTranslationX(mIn ? x : 0);
            mView.setTranslationY(mIn ? y : 0);
            mAnimator = ObjectAnimator.ofPropertyValuesHolder(mView,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, mIn ? 0 : x),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, mIn ? 0 : y));
        } else {
            // Fading in goes from alpha 0 to 1, fading out from 1 to 0.
            mView.setAlpha(mIn ? 0 : 1);
            mAnimator = ObjectAnimator.ofFloat(mView, View.ALPHA, mIn ? 1 : 0);
        }
        // Converts seconds to milliseconds: 0.3 becomes 300 ms, and the cast drops any fraction of
        // a millisecond.
        mAnimator.setDuration((long) (mAnimationOptions.getDuration() * 1000));
        // A null curve becomes "null" and gets the default ease-in-out interpolator.
        mAnimator.setInterpolator(getInterpolator(String.valueOf(mAnimationOptions.getCurve())));
        return this;
    }

    private static TimeInterpolator getInterpolator(String curve) {
        // Only the three names listed are matched; any other name, "easeInOut" included, gets the
        // default ease-in-out.
        switch (curve) {
            case "linear":
                return new LinearInterpolator();
            case "easeIn":
                return new AccelerateInterpolator();
            case "easeOut":
                return new DecelerateInterpolator();
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }

    public AnimationContext onAnimationEnd(Runnable callback) {
        mOnAnimationEnd.add(callback);
        return this;
    }

    public void start() {
        if (mAnimator == null) {
            animationEnded();
            return;
        }
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animationEnded();
            }
        });
        mAnimator.start();
    }

    private void animationEnded() {
        // Callbacks run in the order they were added.
        for (Runnable callback : mOnAnimationEnd) {
            callback.run();
        }
    }

    public static class Util {

        private static final double FADE_DURATION = 0.3;

        public void fadeIn(View view, Async async) {
            // The Runnable from async.defer() runs when the fade ends; TitleBarView.hide relies on
            // this to set GONE afterwards.
            fade(view).in().applyAnimations().onAnimationEnd(async.defer()).start();
        }

        public void fadeOut(View view, Async async) {
            fade(view).out().applyAnimations().onAnimationEnd(async.defer()).start();
        }

        private AnimationContext fade(View view) {
            AnimationOptions options = new AnimationOptions();
            options.setEnabled(true);
            options.setAnimation(FADE);
            options.setDuration(FADE_DURATION);
            // The null parent is never read, because only slides use mParent.
            return new AnimationContext(options, view, null);
        }
    }
}
