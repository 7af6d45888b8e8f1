/*
 * Lays out a title bar above a content frame that takes the remaining height. The frame holds the
 * web view's wrapper at index 0 and, while loading, a centred progress bar above it. The
 * constructor links the web view back to this container. presentWebView and presentLoading attach
 * the wrapper when needed, and require setViewStack first because the wrapper is detached through
 * the view stack.
 */
package com.galvirex.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galvirex.ui.webview.AGWebViewInterface;
import com.galvirex.utils.ThreadUtils;

public class TitleBarContainerView extends LinearLayout implements TitleBarContainerInterface {

    private final Activity mActivity;
    private final AGWebViewInterface mWebView;
    private final TitleBarView mTitleBar;
    private final AGFrameLayout mContent;
    private final ProgressBar mLoadingView;
    private ViewStackInterface mViewStack;
    private LayersScreenViewInterface mLayersScreenView;

    public TitleBarContainerView(Activity activity, AGWebViewInterface webView) {
        super(activity);
        setOrientation(VERTICAL);
        mActivity = activity;
        mWebView = webView;
        // The web view is linked back to this container before the title bar is built.
        mWebView.setTitleBarContainer(this);

        mTitleBar = new TitleBarView(activity, this);
        addView(mTitleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent = new AGFrameLayout(activity);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mLoadingView = new ProgressBar(activity);
    }

    private void attachWebView() {
        View wrapper = mWebView.getWrapper();
        // If the wrapper is already in this frame nothing happens, so repeated present calls do
        // not re-add it.
        if (wrapper.getParent() != mContent) {
            mViewStack.removeFromParent(wrapper);
            // Index 0 keeps the wrapper below the loading view, which then stays on top while
            // present.
            mContent.addView(wrapper, 0);
        }
    }

    @Override
    public void presentWebView() {
        attachWebView();
        hideLoading();
    }

    @Override
    public void presentLoading() {
        attachWebView();
        // Added only once; a second presentLoading while it is already shown leaves it in place.
        if (mLoadingView.getParent() == null) {
            mContent.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    @Override
    public void hideLoading() {
        // Removing a view that is not a child has no effect, so this can be called when nothing is
        // loading.
        mContent.removeView(mLoadingView);
    }

    @Override
    public void hideLoading(int delay) {
        // hideLoading runs later on the UI thread after the given delay, which is passed to
        // ThreadUtils unchanged.
        ThreadUtils.runOnUiThreadWithDelay(mActivity, delay, new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    @Override
    public void removeAllViews() {
        // Empties only the content frame; the title bar and the frame itself stay in this layout.
        mContent.removeAllViews();
    }

    @Override
    public AGWebViewInterface getWebView() {
        return mWebView;
    }

    @Override
    public TitleBarInterface getTitleBar() {
        return mTitleBar;
    }

    @Override
    public LayersScreenViewInterface getLayersScreenView() {
        return mLayersScreenView;
    }

    @Override
    public void setLayersScreenView(LayersScreenViewInterface layersScreenView) {
        mLayersScreenView = layersScreenView;
    }

    @Override
    public void setViewStack(ViewStackInterface viewStack) {
        mViewStack = viewStack;
    }

    @Override
    public View asView() {
        return this;
    }
}
