/*
 * Hosts one main content screen and up to two web-view drawers, left and right, in an Android
 * DrawerLayout, and reports drawer movement as events through EventService. createLayout builds
 * the layout with only the main container in it; a drawer container is attached when its side view
 * is set. Callers edit the shared DrawerOptions and then call updateWithOptions, which rebuilds
 * changed sides from preloaded web views, applies scrim, shadow and widths, and sets each side's
 * lock mode. A slide yields one drawerwillshow or drawerwillclose event, followed by drawerdidshow
 * or drawerdidclose when the drawer ends up open or closed.
 */
package com.galvirex.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvirex.app.AGContextAwareInterface;
import com.galvirex.app.R;
import com.galvirex.event.EventService;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.webview.AGWebViewInterface;

import java.util.List;

public class DrawerScreenView extends ScreenViewBase<HasFragmentInterface> implements DrawerScreenViewInterface {

    private static final String TAG = DrawerScreenView.class.getName();

    private DrawerLayout mDrawerLayout;
    private AGFrameLayout mMainContentContainer;
    private AGFrameLayout mDrawerLeftSideContainer;
    private AGFrameLayout mDrawerRightSideContainer;

    /**
     * These ids are drawn from ViewStack once per instance, at construction, and are given to the
     * drawer containers in createViews.
     */
    private int mDrawerLeftSideContainerId = ViewStack.nextUniqueViewResourceId();
    private int mDrawerRightSideContainerId = ViewStack.nextUniqueViewResourceId();

    private ScreenViewInterface mMainContent;
    private TitleBarContainerInterface mDrawerLeftSideView;
    private TitleBarContainerInterface mDrawerRightSideView;

    /**
     * The live options object handed out by getDrawerOptions; edits take effect only when
     * updateWithOptions runs, and configureDrawerSizes recreates it if it is ever null.
     */
    private DrawerOptions mDrawerOptions = new DrawerOptions();

    public DrawerScreenView(AGContextAwareInterface context) {
        super(context);
    }
    
    /**
     * Set by the first slide callback and cleared by the opened or closed callbacks, or when the
     * drawers come to rest. This makes a single "will" event fire per transition, however many
     * slide callbacks follow.
     */
    private boolean drawerWillEventFired  = false; 
    
    /**
     * Gesture names are looked up in the options' open and close gesture lists; LEFT and RIGHT are
     * matched ignoring case by open and are written as the drawer edge in events.
     */
    private static final String PAN_BEZEL_CENTER_VIEW = "panbezelcenterview";
    private static final String TAP_CENTER_VIEW = "tapcenterview";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String EDGE = "edge";
    
    /**
     * Builds {target: {webview: ...}, drawer: {edge: left or right}} from the side view whose
     * container moved. Any view other than the left container counts as right, and the matching
     * side view must be set, because its web view is read.
     */
    private AGJsonObject buildEventContext(View drawerView) {
        AGJsonObject eventContext = new AGJsonObject();
        String side = LEFT;
        TitleBarContainerInterface titleBar = mDrawerLeftSideView;
        if (!isLeft(drawerView)) {
            side = RIGHT;
            titleBar = mDrawerRightSideView;
        }
        AGWebViewInterface sourceWebView = titleBar.getWebView();
        AGJsonObject webViewContext = new AGJsonObject();
        
        webViewContext.put("webview", sourceWebView.getWebViewContext());
        
        eventContext.put("target", webViewContext);
        
        AGJsonObject drawerContext = new AGJsonObject();
        drawerContext.put(EDGE, side);
        eventContext.put("drawer", drawerContext);
        
        return eventContext;
    }
    
    private boolean isLeft(View drawerView) {
        return drawerView == mDrawerLeftSideContainer;
    }
    
    @Override
    protected ViewGroup createLayout() {
        // The DrawerLayout must exist before the next three steps, since each of them uses it.
        mDrawerLayout = new DrawerLayout(this.getCurrentActivity());
        setupEventListeners();
        createViews();
        addViewsToLayout();
        return mDrawerLayout;
    }

    private void setupEventListeners() {
        // One listener serves both drawers, so drawerWillEventFired is shared between them.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
                // a drawer let go part way settles back without an opened or closed callback
                if (newState == DrawerLayout.STATE_IDLE) {
                    drawerWillEventFired = false;
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (!drawerWillEventFired ) {
                    drawerWillEventFired = true;
                    // The will event is chosen from the drawer's state at its first slide: a
                    // drawer still reported open is starting to close, and any other drawer is
                    // starting to show.
                    AGJsonObject eventContext = buildEventContext(drawerView);
                    int gravity = Gravity.LEFT;
                    if (!isLeft(drawerView)) {
                        gravity = Gravity.RIGHT;
                    }
                    String event = "drawerwillclose";
                    if (!mDrawerLayout.isDrawerOpen(gravity)) {
                        event = "drawerwillshow";
                    } 
                    EventService.getInstance().fireEvent(event, eventContext);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Clearing the flag here lets the next slide, in either direction, fire a fresh
                // will event.
                drawerWillEventFired = false;
                AGJsonObject eventContext = buildEventContext(drawerView);
                EventService.getInstance().fireEvent("drawerdidshow", eventContext);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerWillEventFired = false;
                AGJsonObject eventContext = buildEventContext(drawerView);
                EventService.getInstance().fireEvent("drawerdidclose", eventContext);
            }
        });
    }

    private void addViewsToLayout() {
        // Only the main container is added here, so it is the first child and DrawerLayout treats
        // it as content; the side-view setters append the drawer containers after it.
        mDrawerLayout.removeAllViews();
        mDrawerLayout.addView(mMainContentContainer);
    }

    @Override
    protected void discardOrKeepView(HasFragmentInterface view, boolean purge) {
        // No-op
    }

    private void createViews() {
        mMainContentContainer = new AGFrameLayout(this.getCurrentActivity());
        // The main container takes this screen's own resource id, while the drawers use the ids
        // reserved in the fields.
        mMainContentContainer.setId(this.getViewResourceId());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mMainContentContainer.setLayoutParams(layoutParams);

        mDrawerLeftSideContainer = new AGFrameLayout(this.getCurrentActivity());
        mDrawerLeftSideContainer.setId(mDrawerLeftSideContainerId);

        mDrawerRightSideContainer = new AGFrameLayout(this.getCurrentActivity());
        mDrawerRightSideContainer.setId(mDrawerRightSideContainerId);

        // Widths are set now so the drawer containers already have layout params when a side view
        // first attaches them.
        configureDrawerSizes();
    }

    private void configureDrawerSizes() {
        if (mDrawerOptions == null) {
            mDrawerOptions = new DrawerOptions();
        }
        // derive both drawer widths from the screen width minus the layer width
        if (mDrawerOptions.getWidthOfLayerInPixels() > 0) {
            Display display = mAGContextAware.getCurrentActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Example: if pixelsToDIP gives 360 for the screen width and the layer width is 60,
            // both drawers get 300, which pixelsFromDIP converts back when the layout params below
            // are built. With a layer width of zero or less, the stored drawer widths are kept as
            // they are.
            float width = mUIUtils.pixelsToDIP(size.x);
            int widthOfDrawerInPixels = (int) width - mDrawerOptions.getWidthOfLayerInPixels();
            mDrawerOptions.setRightWidthOfDrawerInPixels(widthOfDrawerInPixels);
            mDrawerOptions.setLeftWidthOfDrawerInPixels(widthOfDrawerInPixels);
        }

        // The gravity in these layout params is what marks each container as the right or the left
        // drawer.
        mDrawerRightSideContainer.setLayoutParams(new DrawerLayout.LayoutParams(
                mUIUtils.pixelsFromDIP(mDrawerOptions.getRightWidthOfDrawerInPixels()),
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        mDrawerLeftSideContainer.setLayoutParams(new DrawerLayout.LayoutParams(
                mUIUtils.pixelsFromDIP(mDrawerOptions.getLeftWidthOfDrawerInPixels()),
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    @Override
    public void setMainContent(ScreenViewInterface mainContent) {
        // The old content is detached and reported removed before the new one is attached and
        // reported active.
        if (this.mMainContent != null) {
            mMainContentContainer.removeView(mMainContent.asView());
            this.getViewStack().notifyScreenRemoved(this.mMainContent);
        }
        this.mMainContent = mainContent;
        // mainContent must not be null, since it is dereferenced at once.
        this.mMainContent.setParentScreen(this);
        mMainContentContainer.addView(this.mMainContent.asView());

        this.getViewStack().notifyActiveScreen(this.mMainContent);
    }

    @Override
    public void setDrawerLeftSideView(TitleBarContainerInterface drawerSideView) {
        // Replacing a side first detaches the old view from its container; passing null clears the
        // side and takes the container out of the layout.
        if (this.mDrawerLeftSideView != null) {
            mDrawerLeftSideContainer.removeView(this.mDrawerLeftSideView.asView());
        }
        this.mDrawerLeftSideView = drawerSideView;
        if (drawerSideView != null) {
            // The side's web view is told which screen hosts it before the view is attached.
            this.mDrawerLeftSideView.getWebView().setScreenView(this);
            mDrawerLeftSideContainer.addView(this.mDrawerLeftSideView.asView());

            /*
             * NOTE: Used to keep on the same z-index as the drawer.
             */
            mDrawerLayout.removeView(mDrawerLeftSideContainer);
            mDrawerLayout.addView(mDrawerLeftSideContainer);
        } else {
            mDrawerLayout.removeView(mDrawerLeftSideContainer);
        }
    }

    @Override
    public void setDrawerRightSideView(TitleBarContainerInterface drawerSideView) {
        // Mirrors setDrawerLeftSideView for the right container.
        if (this.mDrawerRightSideView != null) {
            mDrawerRightSideContainer.removeView(this.mDrawerRightSideView.asView());
        }
        this.mDrawerRightSideView = drawerSideView;
        if (drawerSideView != null) {
            this.mDrawerRightSideView.getWebView().setScreenView(this);
            mDrawerRightSideContainer.addView(this.mDrawerRightSideView.asView());

            /*
             * NOTE: Used to keep on the same z-index as the drawer.
             */
            mDrawerLayout.removeView(mDrawerRightSideContainer);
            mDrawerLayout.addView(mDrawerRightSideContainer);
        } else {
            mDrawerLayout.removeView(mDrawerRightSideContainer);
        }
    }

    @Override
    public void open(String side) {
        // Opening one side first closes the other if it reports open, so only one drawer is asked
        // to be open. The side is matched ignoring case, and any other value throws.
        if (LEFT.equalsIgnoreCase(side)) {
            if (mDrawerLayout.isDrawerOpen(mDrawerRightSideContainer)) {
                mDrawerLayout.closeDrawer(mDrawerRightSideContainer);
            }
            mDrawerLayout.openDrawer(mDrawerLeftSideContainer);
        } else if (RIGHT.equalsIgnoreCase(side)) {
            if (mDrawerLayout.isDrawerOpen(mDrawerLeftSideContainer)) {
                mDrawerLayout.closeDrawer(mDrawerLeftSideContainer);
            }
            mDrawerLayout.openDrawer(mDrawerRightSideContainer);
        } else {
            throw new RuntimeException("Invalid side parameter: " + side);
        }
    }

    @Override
    public void updateWithOptions() {
        // Each change flag is reset after use, so a later call leaves that side as it is. A blank
        // or whitespace-only id clears the side, and so does an id with no preloaded web view,
        // because createDrawerSide then returns null.
        if (mDrawerOptions.isLeftDrawerWebViewChanged()) {
            Log.d(TAG, "Left drawer changed");
            if (mDrawerOptions.getLeftWebViewId() != null && mDrawerOptions.getLeftWebViewId().trim().length() > 0) {
                setDrawerLeftSideView(createDrawerSide(mDrawerOptions.getLeftWebViewId()));
            } else {
                setDrawerLeftSideView(null);
            }
            mDrawerOptions.setLeftDrawerWebViewChanged(false);
        }
        if (mDrawerOptions.isRightDrawerWebViewChanged()) {
            Log.d(TAG, "Right drawer changed");
            if (mDrawerOptions.getRightWebViewId() != null && mDrawerOptions.getRightWebViewId().trim().length() > 0) {
                setDrawerRightSideView(createDrawerSide(mDrawerOptions.getRightWebViewId()));
            } else {
                setDrawerRightSideView(null);
            }
            mDrawerOptions.setRightDrawerWebViewChanged(false);
        }
        // A scrim colour that Color.parseColor rejects is ignored, and the previous scrim stays.
        if (mDrawerOptions.getScrimColor() != null && isValidColor(mDrawerOptions.getScrimColor())) {
            mDrawerLayout.setScrimColor(Color.parseColor(mDrawerOptions.getScrimColor()));
        }
        if (mDrawerOptions.getShowsShadow()) {
            createDrawerShadow();
        } else {
            removeDrawerShadow();
        }
        // Sizes are recomputed on every call, since the options may carry a new layer width.
        configureDrawerSizes();
        // The show-on-load flags are read on every call, not only the first, so a drawer whose
        // flag is set is opened each time this runs.
        if (mDrawerOptions.getLeftShowOnAppLoad()) {
            open(LEFT);
        }
        if (mDrawerOptions.getRightShowOnAppLoad()) {
            open(RIGHT);
        }
        // Lock modes come last so they reflect the sides set above; a side without a view is
        // locked closed so it cannot be dragged out.
        if (mDrawerLeftSideView != null) {
            configureGestures(Gravity.LEFT);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }

        if (mDrawerRightSideView != null) {
            configureGestures(Gravity.RIGHT);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
    }

    /**
     * Returns null when the view stack has no preloaded web view for the id; otherwise it wraps
     * that web view in a title-bar container and presents it at once.
     */
    private TitleBarContainerInterface createDrawerSide(String drawerSideViewId) {
        AGWebViewInterface preloadedDrawerSideWebView = this.getViewStack()
                .getPreLoaded(drawerSideViewId);
        TitleBarContainerInterface newDrawerSide = null;

        if (preloadedDrawerSideWebView != null) {
            newDrawerSide = this.getViewStack().createTitleBarContainer(
                    preloadedDrawerSideWebView);
            newDrawerSide.presentWebView();
        }
        return newDrawerSide;
    }

    /**
     * The mode is chosen from the drawer's state when this runs. An open drawer is unlocked only
     * if a close gesture is allowed and is otherwise locked open; a closed drawer is unlocked only
     * if the open gesture is allowed and is otherwise locked closed.
     */
    private void configureGestures(int side) {
        if (mDrawerLayout.isDrawerOpen(side)) {
            if (shouldAllowCloseGestures(mDrawerOptions.getCloseGestures())) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, side);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, side);
            }

        } else {
            if (shouldAllowOpenGestures(mDrawerOptions.getOpenGestures())) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, side);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, side);
            }
        }
    }

    private boolean shouldAllowOpenGestures(List<String> openGestures) {
        // Only panbezelcenterview enables opening by gesture. Example: [tapcenterview] gives false
        // here but true in shouldAllowCloseGestures.
        if (!(openGestures.size() > 0 && openGestures.contains(PAN_BEZEL_CENTER_VIEW))) {
            return false;
        }
        return true;
    }

    private boolean shouldAllowCloseGestures(List<String> closeGestures) {
        // Either panbezelcenterview or tapcenterview allows closing by gesture.
        if (!(closeGestures.size() > 0 && (closeGestures.contains(PAN_BEZEL_CENTER_VIEW) || closeGestures.contains(TAP_CENTER_VIEW)))) {
            return false;
        }
        return true;
    }

    private boolean isValidColor(String color) {
        boolean validColor = false;
        // Any exception from parsing counts as an invalid colour.
        try {
            Color.parseColor(color);
            validColor = true;
        } catch (Exception e) {
        }
        return validColor;
    }

    private void removeDrawerShadow() {
        // Passing null removes the shadow drawable for that edge.
        mDrawerLayout.setDrawerShadow(null, Gravity.LEFT);
        mDrawerLayout.setDrawerShadow(null, Gravity.RIGHT);
    }

    private void createDrawerShadow() {
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_left, Gravity.LEFT);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.RIGHT);
    }

    @Override
    public DrawerOptions getDrawerOptions() {
        return this.mDrawerOptions;
    }

    @Override
    public void close() {
        // Closes both sides at once, whichever of them are open.
        mDrawerLayout.closeDrawers();
    }

    @Override
    public ScreenViewInterface getMainContent() {
        return mMainContent;
    }
}
