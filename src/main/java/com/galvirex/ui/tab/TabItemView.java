/*
 * Builds a vertical, centred tab bar item from an optional icon and a title, then has AGStyler
 * style it. asView returns the item itself.
 */
package com.galvirex.ui.tab;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvirex.ui.AGStyler;

/**
 * A tab's item in the tab bar: its icon, when it has one, above its title.
 */
public class TabItemView extends LinearLayout implements TabItemInterface {

    public TabItemView(Context context, String title, ImageView icon) {
        super(context);
        // The tag is set before AGStyler.updateStyle runs, so the styler gets a view already
        // tagged as a tab bar item.
        setTag(AGStyler.TAB_BAR_ITEM);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // A null icon leaves the title as the only child.
        if (icon != null) {
            addView(icon);
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
        AGStyler.updateStyle(this);
    }

    @Override
    public View asView() {
        return this;
    }
}
