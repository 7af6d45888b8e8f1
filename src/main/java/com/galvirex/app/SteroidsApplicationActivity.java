/*
 * Hosts the app in one root frame layout whose children are stacked bottom to top as application
 * view, loading view and splash. onCreate shows the splash, builds the app and its view stack, and
 * registers the stack with the event service. The views are then placed through the interface
 * methods below, and key events go to the view stack first.
 */
package com.galvirex.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.event.EventService;
import com.galvirex.ui.ViewStack;
import com.galvirex.ui.ViewStackInterface;

/**
 * The launcher activity: the app's view stack, the loading view above it and, until the view
 * stack hides it, a plain splash above both.
 */
public class SteroidsApplicationActivity extends Activity implements AGContextAwareInterface,
        SteroidsApplicationActivityInterface, AGAndroidApplicationInterface {

    private FrameLayout mRootLayout;
    private View mApplicationView;
    private View mLoadingView;
    private View mSplashView;
    private SteroidsApplication mSteroidsApplication;
    private ViewStack mViewStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = new FrameLayout(this);
        mSplashView = new View(this);
        mSplashView.setBackgroundColor(Color.DKGRAY);
        mRootLayout.addView(mSplashView);
        // The splash is in place before SteroidsApplication reads the description and the
        // ViewStack is built, so it covers the screen while they start up.
        setContentView(mRootLayout);

        mSteroidsApplication = new SteroidsApplication(this, this);
        mViewStack = new ViewStack(mSteroidsApplication, this);
        EventService.getInstance().setViewStack(mViewStack);
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public ViewStackInterface getViewStack() {
        return mViewStack;
    }

    @Override
    public void setApplicationView(View view) {
        mRootLayout.removeView(mApplicationView);
        mApplicationView = view;
        // Index 0 keeps the application view beneath the loading view and the splash, whatever
        // order they were added in.
        mRootLayout.addView(view, 0);
    }

    @Override
    public void setLoadingView(View view) {
        mRootLayout.removeView(mLoadingView);
        mLoadingView = view;
        if (view != null) {
            // For example, with children [application, splash] the loading view goes to index 1,
            // giving [application, loading, splash], so the splash stays on top. With no
            // application view, indexOfChild gives -1 and the loading view goes to index 0.
            mRootLayout.addView(view, mRootLayout.indexOfChild(mApplicationView) + 1);
        }
    }

    @Override
    public void hideSplashScreen() {
        mRootLayout.removeView(mSplashView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only NO_BUBBLE consumes the key; BUBBLE and NOT_HANDLED both let the activity's default
        // handling run.
        if (mViewStack.delegateOnKeyDown(keyCode, event) == EventDelegateResult.NO_BUBBLE) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mViewStack.delegateOnKeyUp(keyCode, event) == EventDelegateResult.NO_BUBBLE) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mViewStack.destroy();
        super.onDestroy();
    }
}
