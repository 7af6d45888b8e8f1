/*
 * A screen with a tab bar: addTab appends a tab that shows the given screen with an optional
 * image, removeAllTabs empties the bar, and getTabBar exposes the bar's view.
 */
package com.galvirex.ui;

import android.view.View;

import com.galvirex.ui.tab.TabItemInterface;

public interface TabScreenViewInterface extends ScreenViewInterface {

    public TabItemInterface addTab(String title, ScreenViewInterface screen, String imagePath);

    public void removeAllTabs();

    public View getTabBar();
}
