/*
 * Sets the left and right title-bar buttons from arrays in the message. callWithTitleBar reads
 * both arrays and hands them to addButtonsToTitleBar, which builds each side with createButtons
 * and installs it on the title bar. A visible back button is kept as the first left button unless
 * overrideBackButton is true. A side whose array is missing or empty is left as it is. This class
 * itself reports neither success nor failure.
 */
package com.galvirex.api.app.titlebar;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.CallContextInterface;
import com.galvirex.json.AGJsonArray;
import com.galvirex.ui.TitleBarButtonInterface;
import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.TitleBarInterface;

import java.util.List;

public class SetNavigationBarButtonsApiHandler extends TitleBarApiHandlerBase {

    private static final String PARAMETERS_LEFT = "parameters.left";
    private static final String PARAMETERS_RIGHT = "parameters.right";
    private static final String PARAMETERS_OVERRIDE_BACK_BUTTON = "parameters.overrideBackButton";

    /**
     * useCurrentTitleBar goes to the base class. The one-argument constructor passes false.
     */
    public SetNavigationBarButtonsApiHandler(AGAndroidApplicationInterface androidApplicationInterface, boolean useCurrentTitleBar) {
        super(androidApplicationInterface, useCurrentTitleBar);
    }

    public SetNavigationBarButtonsApiHandler(AGAndroidApplicationInterface androidApplicationInterface) {
        this(androidApplicationInterface, false);
    }

    @Override
    protected void callWithTitleBar(CallContextInterface callContext, TitleBarContainerInterface titleBarContainer, TitleBarInterface titleBar) {
        AGJsonArray right = callContext.getMessage().getArray(PARAMETERS_RIGHT);
        AGJsonArray left = callContext.getMessage().getArray(PARAMETERS_LEFT);

        addButtonsToTitleBar(left, right, titleBar, callContext);
    }

    protected void addButtonsToTitleBar(AGJsonArray leftButtonsParams, AGJsonArray rightButtonsParams, TitleBarInterface title, CallContextInterface callContext) {

        // A null or empty array skips the side entirely, so the existing left buttons, back button
        // included, stay as they are.
        if (leftButtonsParams != null && leftButtonsParams.length() > 0) {
            List<TitleBarButtonInterface> leftButtons = createButtons(title, callContext, "left", leftButtonsParams, false);

            TitleBarButtonInterface backButton = title.getBackButton();

            // Example: with a visible back button and no overrideBackButton in the message, the
            // result is [back, b1, b2]. With overrideBackButton true it is [b1, b2].
            boolean addBackButton = backButton != null && backButton.isVisible() && !callContext.getMessage().getBoolean(PARAMETERS_OVERRIDE_BACK_BUTTON, false);

            if (addBackButton) {
                // Inserting at index 0 relies on createButtons returning a list that can be
                // modified.
                leftButtons.add(0, backButton);
            }
            title.setLeftButtons(leftButtons);
        }

        // parse and add right buttons
        if (rightButtonsParams != null && rightButtonsParams.length() > 0) {
            List<TitleBarButtonInterface> rightButtons = createButtons(title, callContext, "right", rightButtonsParams, true);
            title.setRightButtons(rightButtons);
        }

    }

}
