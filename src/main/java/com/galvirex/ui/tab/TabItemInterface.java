/*
 * Lets a tab bar item hand over the view that displays it.
 */
package com.galvirex.ui.tab;

import android.view.View;

public interface TabItemInterface {

    public View asView();
}
