/*
 * Contract for a screen that holds main content plus left and right drawer views, which are opened
 * by side name, closed together and updated from its DrawerOptions.
 */
package com.galvirex.ui;

public interface DrawerScreenViewInterface extends ScreenViewInterface {

    public void setDrawerRightSideView(TitleBarContainerInterface drawerSideContent);

    public void setDrawerLeftSideView(TitleBarContainerInterface drawerSideContent);

    public void setMainContent(ScreenViewInterface mainContent);

    public ScreenViewInterface getMainContent();

    public void open(String side);

    public void close();

    public void updateWithOptions();

    public DrawerOptions getDrawerOptions();

}
