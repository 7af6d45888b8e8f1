/*
 * Base for screens. The constructor captures the context, creates UIUtils, takes a unique id from
 * ViewStack, and then builds the layout through the subclass. Subclasses keep their presented
 * children in mPresentedViews. The view stack and the parent screen are set after construction, so
 * both are null until their setters run.
 */
package com.galvirex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galvirex.app.AGContextAwareInterface;
import com.galvirex.app.EventDelegateResult;
import com.galvirex.utils.UIUtils;

import java.util.Stack;

/**
 * A screen presenting views of type T. Its layout is created by the constructor, so
 * createLayout() runs before the fields of a subclass are initialized.
 */
public abstract class ScreenViewBase<T> implements ScreenViewInterface {

    protected final AGContextAwareInterface mAGContextAware;
    protected final UIUtils mUIUtils;
    protected final Stack<T> mPresentedViews = new Stack<>();
    protected final ViewGroup mLayout;
    /**
     * One id serves both as the layout's view id and as the screen id.
     */
    private final int mViewResourceId;
    /**
     * Null until setViewStack runs, so a subclass that uses getViewStack earlier gets null.
     */
    private ViewStackInterface mViewStack;
    private ScreenViewInterface mParentScreen;

    public ScreenViewBase(AGContextAwareInterface agContextAware) {
        mAGContextAware = agContextAware;
        mUIUtils = new UIUtils(agContextAware.getCurrentActivity());
        mViewResourceId = ViewStack.nextUniqueViewResourceId();
        // Must come last, because createLayout may call getCurrentActivity and getViewResourceId,
        // which need mAGContextAware and mViewResourceId already set.
        mLayout = createLayout();
    }

    protected abstract ViewGroup createLayout();

    protected abstract void discardOrKeepView(T view, boolean purge);

    public Activity getCurrentActivity() {
        return mAGContextAware.getCurrentActivity();
    }

    public int getViewResourceId() {
        return mViewResourceId;
    }

    public int getScreenId() {
        return mViewResourceId;
    }

    public int countViews() {
        return mPresentedViews.size();
    }

    public ViewStackInterface getViewStack() {
        return mViewStack;
    }

    @Override
    public void setViewStack(ViewStackInterface viewStack) {
        mViewStack = viewStack;
    }

    @Override
    public View asView() {
        return mLayout;
    }

    @Override
    public ScreenViewInterface getParentScreen() {
        return mParentScreen;
    }

    @Override
    public void setParentScreen(ScreenViewInterface parentScreen) {
        mParentScreen = parentScreen;
    }

    @Override
    public EventDelegateResult handleBackButton() {
        // By default a screen does not consume the back button and lets the event bubble;
        // subclasses override this.
        return EventDelegateResult.BUBBLE;
    }
}
