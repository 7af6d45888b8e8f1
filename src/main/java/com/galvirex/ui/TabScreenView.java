/*
 * Keeps each tab's screen in mPresentedViews at the tab's index, with its TabItemView at the same
 * position in mTabBar, while mContent holds only the current screen's view. addTab, the tab tap
 * listeners and replaceCurrentScreen all go through showScreen, which moves the screen's view into
 * mContent and tells the view stack that the screen is active. The view stack must be set before
 * addTab, because tab icons and notifications go through it.
 */
package com.galvirex.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvirex.app.AGContextAwareInterface;
import com.galvirex.ui.tab.TabItemInterface;
import com.galvirex.ui.tab.TabItemView;

/**
 * The current tab's screen above a tab bar with an item for each tab. A tap on an item makes its
 * screen the current and active one.
 */
public class TabScreenView extends ScreenViewBase<ScreenViewInterface> implements TabScreenViewInterface {

    /**
     * createLayout assigns these during the super constructor, so they must not have initializers;
     * an initializer such as "= null" would run afterwards and overwrite them.
     */
    private AGFrameLayout mContent;
    private LinearLayout mTabBar;
    private ScreenViewInterface mCurrentScreen;

    public TabScreenView(AGContextAwareInterface context) {
        super(context);
    }

    @Override
    protected ViewGroup createLayout() {
        LinearLayout layout = new LinearLayout(getCurrentActivity());
        layout.setId(getViewResourceId());
        layout.setOrientation(LinearLayout.VERTICAL);
        mContent = new AGFrameLayout(getCurrentActivity());
        // A height of 0 with weight 1 gives the content all the height the tab bar leaves.
        layout.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mTabBar = new LinearLayout(getCurrentActivity());
        mTabBar.setTag(AGStyler.TAB_BAR);
        layout.addView(mTabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        AGStyler.updateStyle(mTabBar);
        return layout;
    }

    @Override
    public TabItemInterface addTab(String title, ScreenViewInterface screen, String imagePath) {
        // Needs the view stack, so setViewStack must run first; without an image path the tab has
        // no icon.
        ImageView icon = imagePath != null ? getViewStack().loadImageView(imagePath) : null;
        TabItemView tabItem = new TabItemView(getCurrentActivity(), title, icon);
        // The index is captured when the tab is added, and the list is read only at tap time, so
        // after replaceCurrentScreen sets a new screen at that index the tab shows the
        // replacement; for example the third tab added gets index 2.
        final int index = mPresentedViews.size();
        tabItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScreen(mPresentedViews.get(index));
            }
        });
        screen.setParentScreen(this);
        mPresentedViews.add(screen);
        mTabBar.addView(tabItem, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The first tab added becomes the current one.
        if (mCurrentScreen == null) {
            showScreen(screen);
        } else {
            // Presenting the new tab's layer made its web view the active one: the current tab
            // takes that back, and stays shown as it is.
            getViewStack().notifyActiveScreen(mCurrentScreen);
        }
        return tabItem;
    }

    private void showScreen(ScreenViewInterface screen) {
        mContent.removeAllViews();
        // A view can have only one parent, so the screen's view is detached from wherever it was
        // before it is added here.
        getViewStack().removeFromParent(screen.asView());
        mContent.addView(screen.asView());
        mCurrentScreen = screen;
        getViewStack().notifyActiveScreen(screen);
    }

    public ScreenViewInterface getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * The current tab shows the given screen in place of its own.
     */
    public void replaceCurrentScreen(ScreenViewInterface screen) {
        ScreenViewInterface previous = mCurrentScreen;
        screen.setParentScreen(this);
        // Requires a current tab: with none, indexOf returns -1 and set throws
        // IndexOutOfBoundsException.
        mPresentedViews.set(mPresentedViews.indexOf(previous), screen);
        // The previous screen is reported removed before the new one is shown and reported active.
        getViewStack().notifyScreenRemoved(previous);
        showScreen(screen);
    }

    @Override
    public void removeAllTabs() {
        // Each tab's screen is reported removed; because mCurrentScreen is then null, the next
        // addTab becomes current again.
        for (ScreenViewInterface screen : mPresentedViews) {
            getViewStack().notifyScreenRemoved(screen);
        }
        mPresentedViews.clear();
        mTabBar.removeAllViews();
        mContent.removeAllViews();
        mCurrentScreen = null;
    }

    @Override
    public View getTabBar() {
        return mTabBar;
    }

    @Override
    protected void discardOrKeepView(ScreenViewInterface view, boolean purge) {
        // No-op
    }
}
