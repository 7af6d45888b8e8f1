/*
 * Builds a horizontal row in which the left group takes the free width (weight 1) and the right
 * group wraps its content. The back button is created hidden as the first child of the left group;
 * a tap pops the top container of the container's layers screen, which is looked up at tap time.
 * Every change of buttons restyles the whole bar through AGStyler.
 */
package com.galvirex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvirex.ui.animation.AnimationContext;
import com.galvirex.utils.Async;

import java.util.List;

/**
 * Left buttons, the back button first among them, and right buttons. A tap on the back button
 * pops the top layer of the container's layers screen.
 */
public class TitleBarView extends LinearLayout implements TitleBarInterface {

    private final LinearLayout mLeftButtons;
    private final LinearLayout mRightButtons;
    private final TitleBarButton mBackButton;

    public TitleBarView(Context context, final TitleBarContainerInterface titleBarContainer) {
        super(context);
        setTag(AGStyler.NAVIGATION_BAR);
        mLeftButtons = new LinearLayout(context);
        mRightButtons = new LinearLayout(context);
        addView(mLeftButtons, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(mRightButtons, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBackButton = new TitleBarButton(context);
        mBackButton.hide();
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layers screen is looked up on each tap, so the container must have one set
                // before the back button is tapped.
                titleBarContainer.getLayersScreenView().popTopContainer();
            }
        });
        mLeftButtons.addView(mBackButton);
        AGStyler.updateStyle(asView());
    }

    @Override
    public TitleBarButtonInterface getBackButton() {
        return mBackButton;
    }

    @Override
    public void setLeftButtons(List<TitleBarButtonInterface> buttons) {
        setButtons(mLeftButtons, buttons);
    }

    @Override
    public void setRightButtons(List<TitleBarButtonInterface> buttons) {
        setButtons(mRightButtons, buttons);
    }

    private void setButtons(LinearLayout layout, List<TitleBarButtonInterface> buttons) {
        // This also removes the back button from the left group; it stays in the row only if the
        // list passed in includes it.
        layout.removeAllViews();
        for (TitleBarButtonInterface button : buttons) {
            layout.addView(button.asView());
        }
        AGStyler.updateStyle(asView());
    }

    @Override
    public void show(boolean animated) {
        setVisibility(View.VISIBLE);
        if (animated) {
            // Visibility is set first so the fade is seen; fadeIn starts from alpha 0 and ends at
            // 1.
            AnimationContext.util.fadeIn(this, new Async());
        } else {
            // Resets an alpha that an earlier animated hide may have left at 0.
            setAlpha(1);
        }
    }

    @Override
    public void hide(boolean animated) {
        if (animated) {
            Async async = new Async();
            async.onResolved(new Runnable() {
                @Override
                public void run() {
                    // GONE is set only once the fade-out resolves the Async, so the bar stays in
                    // place while it fades.
                    setVisibility(View.GONE);
                }
            });
            AnimationContext.util.fadeOut(this, async);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public View asView() {
        return this;
    }
}
