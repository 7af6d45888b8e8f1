/*
 * Base of the title bar handlers: it finds the title bar container of either the active web view
 * or the calling one and passes the container and its title bar to the subclass. createButtons
 * turns a JSON array of button entries into title bar buttons, and a tap on any of them answers
 * the call that made it.
 */
package com.galvirex.api.app.titlebar;

import android.view.Gravity;
import android.view.View;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.ApiHandlerBase;
import com.galvirex.api.CallContextInterface;
import com.galvirex.json.AGJsonArray;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.TitleBarButton;
import com.galvirex.ui.TitleBarButtonInterface;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.TitleBarInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts on the title bar of the active web view when useCurrentTitleBar, else on the calling
 * page's.
 */
public abstract class TitleBarApiHandlerBase extends ApiHandlerBase {

    private static final String TITLE = "title";
    private static final String IMAGE_PATH = "image_path";

    private final boolean mUseCurrentTitleBar;

    public TitleBarApiHandlerBase(AGAndroidApplicationInterface agAndroidApplication, boolean useCurrentTitleBar) {
        super(agAndroidApplication);
        mUseCurrentTitleBar = useCurrentTitleBar;
    }

    @Override
    public void call(CallContextInterface callContext) {
        AGWebViewInterface webView = mUseCurrentTitleBar ? getViewStack().getActiveWebView() : callContext.getWebView();
        // The call fails as no navigation bar when there is no active web view or the web view has
        // no title bar container.
        TitleBarContainerInterface titleBarContainer = webView != null ? webView.getTitleBarContainer() : null;
        if (titleBarContainer != null) {
            callWithTitleBar(callContext, titleBarContainer, titleBarContainer.getTitleBar());
        } else {
            callContext.fail("Could not find a navigation bar");
        }
    }

    protected abstract void callWithTitleBar(CallContextInterface callContext, TitleBarContainerInterface titleBarContainer, TitleBarInterface titleBar);

    /**
     * One button per entry, showing its "title", or else its "image_path". A tap answers the call
     * with the button's side, index and title.
     */
    protected List<TitleBarButtonInterface> createButtons(TitleBarInterface titleBar, final CallContextInterface callContext,
            final String side, AGJsonArray buttonsParams, boolean alignRight) {
        List<TitleBarButtonInterface> buttons = new ArrayList<>();
        // Entries that are not objects are dropped before the loop, so index counts only object
        // entries. For [{"title":"A"}, 5, {"title":"B"}], button B gets index 1.
        List<Map> entries = buttonsParams.toListOfMaps();
        for (int i = 0; i < entries.size(); i++) {
            final int index = i;
            final String title = (String) entries.get(i).get(TITLE);
            String imagePath = (String) entries.get(i).get(IMAGE_PATH);

            TitleBarButton button = new TitleBarButton(titleBar.asView().getContext());
            button.setGravity(alignRight ? Gravity.RIGHT : Gravity.LEFT);
            // The title takes precedence: an entry with both shows only the text, and an entry
            // with neither gives a button with no text or image.
            if (title != null) {
                button.setText(title);
            } else if (imagePath != null) {
                button.setBackground(getViewStack().loadImageView(imagePath).getDrawable());
            }
            // The listener keeps the call context, so every tap answers the same call with success
            // again, and the page gets one apicallback event per tap under the same callback.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AGJsonObject result = new AGJsonObject();
                    result.put("side", side);
                    result.put("index", index);
                    // For an image-only button title is null, and JSONObject.put with null removes
                    // the key, so the result then holds only side and index.
                    result.put(TITLE, title);
                    callContext.success(result);
                }
            });
            buttons.add(button);
        }
        return buttons;
    }
}
