package com.galvirex.app;

import android.view.View;

public interface SteroidsApplicationActivityInterface {

    public void setApplicationView(View view);

    /**
     * Shows the view above the application view; null removes the loading view.
     */
    public void setLoadingView(View view);

    public void hideSplashScreen();
}
