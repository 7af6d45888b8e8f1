/*
 * Builds and runs the native view hierarchy of a hybrid app: a root frame layout that holds
 * layered, tabbed or drawer screens, modal layers and the web views inside them, all shaped by the
 * application description. The constructor creates the root layout and a pre-render layer behind
 * it, loads the built-in native stylesheet, then builds and presents either the initial view or
 * the root screen. Screens live in an ordered list whose last entry is on top, and modals live in
 * a separate stack. Web views are tracked three ways: a list of every created web view, a map of
 * preloaded ones, and an active stack whose top one is visible and receives key events.
 * Presenting, removing and loading-overlay steps report completion through Async objects, and
 * follow-up work is chained with onResolved.
 */
package com.galvirex.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvirex.app.AGContextAwareInterface;
import com.galvirex.app.ApplicationDescription;
import com.galvirex.app.EventDelegateResult;
import com.galvirex.app.SteroidsApplication;
import com.galvirex.app.SteroidsApplicationActivityInterface;
import com.galvirex.event.EventService;
import com.galvirex.json.AGJsonArray;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.animation.AnimationContext;
import com.galvirex.ui.tab.TabItemInterface;
import com.galvirex.ui.webview.AGWebViewInterface;
import com.galvirex.utils.Async;
import com.galvirex.utils.ThreadUtils;
import com.galvirex.webview.AGWebViewFactoryInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.cordova.dialogs.Notification;

/**
 * Every method touches Android views or objects that own them, so callers are expected to use it
 * from the UI thread, except the timer callback in notifyTransitionEndedAfterDelay.
 */
public class ViewStack implements ViewStackInterface {

	private static final String TAG = ViewStack.class.getName();
    /**
     * Assigned as the view id of the root frame layout in createFrameLayout.
     */
    public static final int MAIN_LAYOUT_ID = 987654321;
    /**
     * Loaded into the shared loading web view at startup; that view is pre-rendered so
     * presentLoading can attach an already drawn page.
     */
    private static final String LOADING_URL = "http://localhost/loading.html";
    private static final String ID_TAB_ITEM = "id";
    public static final String HTTP = "http://";
    /**
     * Milliseconds to wait, after a present animation ends, before the screen under the new top is
     * made invisible.
     */
    public static final int DELAY_TO_HIDE_PREVIOUS_SCREEN = 800;
    /**
     * Milliseconds the loading overlay stays up after content is ready before it starts fading
     * out.
     */
    public static final int DELAY_TO_HIDE_LOADING = 800;

	private static final String ID = "id";
    private static final String TARGET_URL = "target_url";
    private static final String TITLE = "title";
    private static final String IMAGE_PATH = "image_path";
	/**
	 * Counter for nextUniqueViewResourceId; post-increment means the first call returns this
	 * starting value and each later call returns one more.
	 */
	private static int uniqueViewResourceId = 987654421;
    /**
     * Shared default options used by the one-argument presentScreen and removeScreen overloads; as
     * a static instance it is shared by every ViewStack.
     */
    private static final AnimationOptions EMPTY_ANIMATION_OPTIONS = new AnimationOptions();

    // Initial view URL
    private static final String LOCATION = "location";

    // Drawers
    private static final String LEFT = "left";
    private static final String RIGHT = "right";

    // Touch
    private boolean mDisabledTouches;
	/**
	 * Weak references keep this object from holding the application and context holder alive; the
	 * getters return null once they are collected, and most callers dereference the result
	 * directly.
	 */
	private WeakReference<SteroidsApplication> mSteroidsApplicationWeakReference;
	private WeakReference<AGContextAwareInterface> mAGContextAwareWeakReference;
    /**
     * Root view handed to the activity; screens are added as children in present order, so the
     * most recently added one draws on top.
     */
    private FrameLayout mFrameLayout;
    /**
     * First child of the root layout, so it sits behind every screen; views are attached here only
     * so they lay out and load while hidden.
     */
    private FrameLayout mPreRenderLayout;
    /**
     * Ordered from bottom to top; the last entry is the top screen and the second to last is the
     * one hidePreviousScreen and showPreviousScreen act on.
     */
    private List<ScreenViewInterface> mScreens; // Active screens
    /**
     * Modal layer screens, newest on top; each is also in mScreens once presented.
     */
    private Stack<LayersScreenViewInterface> mModals;
    /**
     * Filled by createWebView; live reload, JavaScript broadcast and style updates iterate this
     * list.
     */
    private List<AGWebViewInterface> mListOfAllWebViews;
    /**
     * Keyed by preload id, except tab web views, which addTabsToTabScreenView keys by their target
     * URL; entries survive removal from screens.
     */
    private Map<String, AGWebViewInterface> mPreLoadedWebViews;
    /**
     * Most recently activated web view on top; notifyActiveWebView removes before pushing, so a
     * web view appears at most once.
     */
    private Stack<AGWebViewInterface> mActiveWebViewStack;

    // ActionBar
    private boolean mWasActionBarShowing = false;

	// ViewScreens
	private ScreenViewInterface mRootScreenView;

    // Initial View
    private LayersScreenViewInterface mInitialViewScreen;
    /**
     * Kept after dismissInitialView so showInitialView can reuse the same web view;
     * discardAllWebViews and discardAllPreLoaded can be told to skip it.
     */
    private AGWebViewInterface mInitialViewWebView;

    // Loading view
    private AGWebViewInterface mLoadingWebView;

    // Timers
    private Timer mLocalTimer;

    /**
     * Shared between showPreviousScreen and the delayed runnable from hidePreviousScreen; setting
     * it true stops a pending hide from running.
     */
    private boolean mCancelHidePreviousScreen;


    /**
     * Order matters: the collections must exist before createViewStack uses them, the styler must
     * be set up before a stylesheet is loaded, and the root layout must exist before it is handed
     * to the activity and screens are added to it.
     */
    public ViewStack(SteroidsApplication steroidsApplication, AGContextAwareInterface agContextAwareInterface) {

        mScreens = new ArrayList<>();
        mModals = new Stack<>();
        mListOfAllWebViews = new ArrayList<>();
        mPreLoadedWebViews = new HashMap<>();
        mActiveWebViewStack = new Stack<>();
        mLocalTimer = new Timer();
        mCancelHidePreviousScreen = false;

        mSteroidsApplicationWeakReference = new WeakReference<>(steroidsApplication);
        mAGContextAwareWeakReference = new WeakReference<>(agContextAwareInterface);
		
		// Init styler
		AGStyler.init(agContextAwareInterface.getCurrentActivity());
		
        // Load built in css
        loadNativeCss("android.css");

        createFrameLayout();

        createViewStack();
    }

    /**
     * Throws when the current activity is not a SteroidsApplicationActivityInterface. The loading
     * web view is created before any content so it starts rendering first; the Async returned by
     * createRootScreen is not waited on here.
     */
    private void createViewStack() {

        if (getSteroidsActivity() == null) {
            throw new RuntimeException("Wrong activity :=( No Steroids Activity found !");
        }

        // Associate FrameLayout to Activity
        getSteroidsActivity().setApplicationView(mFrameLayout);
        // Needed before any later presentLoading call, which dereferences the loading web view.
        createLoadingScreen();

        // Initial view?
        if (hasInitialView()) {
            createInitialView();
        } else {
            createRootScreen();
        }

        // Present proper screen.
        if (hasInitialView()) {
            presentScreen(mInitialViewScreen);
        } else {
            presentScreen(mRootScreenView);
        }

        // Register UI Event listeners
        registerEventListeners();

        // App Loading Screen
        hideSplashScreen();
    }

    /**
     * Hide splash / loading screen after a period of time.
     */
    private void hideSplashScreen(){
        // When auto-hide is on, waits 3000 ms and then asks the activity to hide its splash; if
        // the current activity is not a Steroids activity at that moment, the method calls itself,
        // re-checks the intent and waits another 3000 ms, repeating until one is current.
        if(shouldHideSplashScreen()) {
            afterDelay(SPLASH_SCREEN_DISPLAY_TIME, new Runnable() {
                @Override
                public void run() {
                    if(getSteroidsActivity() == null) {
                        hideSplashScreen();
                    } else {
                        getSteroidsActivity().hideSplashScreen();
                    }
                }
            });
        }
    }

    private static final String AUTOHIDESPLASHSCREEN = "autohidesplashscreen";
    private static final int SPLASH_SCREEN_DISPLAY_TIME = 3000; // 3 secs
    /**
     * Reads the boolean extra "autohidesplashscreen" from the launching intent; a missing intent,
     * missing extras or missing key all give true. Example: extras holding
     * autohidesplashscreen=false make this return false, so the splash is never hidden from here.
     */
    private boolean shouldHideSplashScreen() {
        Activity currentActivity = getAGContextAware().getCurrentActivity();
        Intent intent = currentActivity.getIntent();

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(AUTOHIDESPLASHSCREEN)) {
            return intent.getExtras().getBoolean(AUTOHIDESPLASHSCREEN);
        } else {
            return true;
        }
    }

    /**
     * Returns null instead of throwing for other activity types; callers such as presentLoading
     * and hideLoading call into the result directly.
     */
    private SteroidsApplicationActivityInterface getSteroidsActivity(){
        Activity currentActivity = getAGContextAware().getCurrentActivity();
        if(currentActivity instanceof  SteroidsApplicationActivityInterface) {
            return (SteroidsApplicationActivityInterface)currentActivity;
        }

        return null;
    }

    private void registerEventListeners() {
        // Each alert shown through the Cordova Notification plugin fires "screenalertdidshow" with
        // a context holding that alert's title.
        Notification.addOnAlertDisplayedListener(new Runnable() {

            @Override
            public void run() {
                String title = Notification.getLastAlertTitleDisplayed();
                AGJsonObject context = new AGJsonObject();
                context.put(TITLE, title);
                EventService.getInstance().fireEvent("screenalertdidshow", context);
            }
        });
    }

    /**
     * True only when the description has an initial view map with at least one entry.
     */
    private boolean hasInitialView() {
        ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();
        Map<String, String> initialView = applicationDescription.getInitialView();
        if (initialView != null && initialView.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The loading web view also lands in mListOfAllWebViews through createWebView;
     * discardAllWebViews skips it explicitly so it survives.
     */
    private void createLoadingScreen() {
        Log.d(TAG, "createLoadingScreen()");
        mLoadingWebView = createWebView(LOADING_URL);
        preRenderWebView(mLoadingWebView);
    }

    /**
     * Detaches the loading wrapper from whatever holds it (pre-render layer or an earlier loading
     * slot) so it can be attached again, and resets alpha to fully opaque. Returns null after
     * destroy has cleared the loading web view.
     */
    @Override
    public View getLoadingView() {
        View loadingView;
        if(mLoadingWebView == null){
            loadingView = null;
        } else {
            loadingView = mLoadingWebView.getWrapper();
            removeFromParent(loadingView);
            loadingView.setAlpha(1.0f);
        }
        return loadingView;
    }

    /**
     * Reads "location" and "id" from the initial view map. At construction the preload map is
     * still empty, so preLoadWebView creates a new web view here rather than returning null.
     */
    private void createInitialView() {
        ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();

        Map<String, String> initialView = applicationDescription.getInitialView();
        String location = initialView.get(LOCATION);
        String id = initialView.get(ID);

        mInitialViewWebView = preLoadWebView(id, location);
        mInitialViewScreen = createLayersScreenView(mInitialViewWebView);
    }

    /**
     * Throws when no initial view is open. The root screen is built before the overlay fades in so
     * its pages load meanwhile; once the fade ends, the initial screen is removed, the root
     * presented, and the overlay hidden 800 ms after the root pages load or the 1000 ms timeout
     * passes.
     */
    @Override
    public void dismissInitialView() {

        if (!isInitialViewOpen()) {
            throw new RuntimeException("Initial View is not Open.");
        }

        final Async rootScreenCreated = createRootScreen();

        presentLoading().onResolved(new Runnable() {
            @Override
            public void run() {
                removeScreen(mInitialViewScreen);
                mInitialViewScreen = null;

                presentScreen(mRootScreenView);

                rootScreenCreated.onResolved(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading(DELAY_TO_HIDE_LOADING);
                    }
                });
            }
        });
    }

    /**
     * Sets alpha to 0 before handing the view to the activity so fadeIn starts from invisible; the
     * returned Async resolves when the fade completes.
     */
    private Async presentLoading() {
        Log.d(TAG, "presentLoading()");

        View loadingView = getLoadingView();
        loadingView.setAlpha(0.0f);
        getSteroidsActivity().setLoadingView(loadingView);

        Async async = new Async();
        AnimationContext.util.fadeIn(loadingView, async);

        return async;
    }

    /**
     * Waits the given milliseconds on the UI thread, then fades out; the returned Async is
     * deferred into the inner one so it resolves only when the fade finishes.
     */
    private Async hideLoading(int delay) {
        // async for external
        final Async async = new Async();
        ThreadUtils.runOnUiThreadWithDelay(getAGContextAware().getCurrentActivity(), delay, new Runnable() {
            @Override
            public void run() {
                hideLoading().onResolved(async.defer());
            }
        });
        return async;
    }

    /**
     * Fades the loading wrapper out and, once the fade ends, clears the activity's loading view.
     */
    private Async hideLoading () {
        Log.d(TAG, "hideLoading()");

        final Async async = new Async();
        AnimationContext.util.fadeOut(mLoadingWebView.getWrapper(), async);

        async.onResolved(new Runnable() {
            @Override
            public void run() {
                getSteroidsActivity().setLoadingView(null);
            }
        });

        return async;
    }

    /**
     * Throws when no initial view web view exists. After the overlay fades in, everything except
     * the initial and loading web views is torn down, then the initial view is rebuilt in a new
     * layer screen and presented; the overlay hides after 500 ms (800 minus 300).
     */
    @Override
    public void showInitialView() {
        if (mInitialViewWebView == null) {
            throw new RuntimeException("No InitialView available.");
        }

        presentLoading().onResolved(new Runnable() {
            @Override
            public void run() {
                // Remove root complex screen
                removeScreen(mRootScreenView);
                mRootScreenView = null;

                // Removes screens left after the root screen, such as presented modals; removal
                // animations use the empty default options.
                removeAllScreens();
                // The initial view id is kept in the preload map, so its web view is neither
                // removed from it nor destroyed.
                discardAllPreLoaded(true);
                discardAllWebViews(true);

                // Android refuses to add a view that already has a parent, so the wrapper is
                // detached before a new title bar container takes the web view.
                removeFromParent(mInitialViewWebView.getWrapper());

                mInitialViewScreen = createLayersScreenView(mInitialViewWebView);
                presentScreen(mInitialViewScreen);
                hideLoading(DELAY_TO_HIDE_LOADING - 300);
            }
        });
    }

    @Override
    public boolean isInitialViewOpen() {
        return mInitialViewScreen != null;
    }


    /**
     * Preloads the configured pages, builds the tab or full-screen content, and wraps it in a
     * drawer screen when drawers are configured. The returned Async resolves when every deferred
     * page load has fired, or after 1000 ms at most.
     */
    private Async createRootScreen() {
        ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();

        preLoadWebViews(applicationDescription.getPreloads());

        ScreenViewInterface mainContent;

        Async async = new Async();
        async.timeout(1000); // Timeout, in case webPageLoaded onResolve is never called, it will still continue eventually.

        if (shouldCreateTabs()) {
            mainContent = createTabScreenViewStack(async);
        } else {
            mainContent = createFullScreenViewStack(async);
        }

        // createDrawersScreenView returns null when neither side has entries, which leaves the
        // fallback below to run.
        if (shouldCreateDrawers()) {
            mRootScreenView = createDrawersScreenView(mainContent);
        }

        // Or the root is always the content
        if (mRootScreenView == null) {
            mRootScreenView = mainContent;
        }

        // System.gc only requests a collection; the runtime may ignore it.
        forceGCClean();

        return async;
    }

    private void forceGCClean() {
        // GC Clean
        System.gc();
    }

    /**
     * Each configured side ("left", "right") has its id and location preloaded so the drawer can
     * look its web view up by id; the whole drawers map is passed to the drawer options. Returns
     * null when both sides are missing or empty.
     */
    private ScreenViewInterface createDrawersScreenView(ScreenViewInterface mainContent) {
        ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();
        Map drawers = applicationDescription.getDrawers();

        Map<String, String> left = (Map) drawers.get(LEFT);
        Map<String, String> right = (Map) drawers.get(RIGHT);

        DrawerScreenView drawerScreen = null;

        if ((left != null && left.size() != 0) || (right != null && right.size() != 0)) {
            String id;
            String location;

            // pre-load left and right drawer webviews
            if (left != null && left.size() > 0) {
                id = left.get(ID);
                location = left.get(LOCATION);
                preLoadWebView(id, location);
            }

            if (right != null && right.size() > 0) {
                id = right.get(ID);
                location = right.get(LOCATION);
                preLoadWebView(id, location);
            }

            drawerScreen = new DrawerScreenView(getAGContextAware());
            drawerScreen.setViewStack(this);
            drawerScreen.setMainContent(mainContent);
            DrawerOptions drawerOptions = drawerScreen.getDrawerOptions();
            drawerOptions.update(drawers);
            drawerScreen.updateWithOptions();
        } else {
            Log.d(TAG, "No drawer configuration available.");
        }

        return drawerScreen;
    }

    /**
     * Walks up the parent chain until a drawer screen is found. Example: a layer screen inside a
     * tab screen inside a drawer returns the drawer after two steps; null when there is none or
     * screenView is null.
     */
    @Override
    public DrawerScreenViewInterface getDrawerViewForScreenView(ScreenViewInterface screenView) {
        if(screenView instanceof DrawerScreenViewInterface) {
            return (DrawerScreenViewInterface)screenView;
        } else {
            if(screenView != null && screenView.getParentScreen() != null) {
                return getDrawerViewForScreenView(screenView.getParentScreen());
            } else {
                return null;
            }
        }
    }

    private boolean shouldCreateDrawers() {
        ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();
        return applicationDescription.getDrawers() != null && applicationDescription.getDrawers().size() > 0;
    }

    /**
     * The fullscreen flag wins: tabs are built only when it is off and at least one tab is
     * configured.
     */
    private boolean shouldCreateTabs() {
        ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();
        return ((!applicationDescription.getFullscreen()) && //
                applicationDescription.getTabs() != null && //
                applicationDescription.getTabs().size() > 0);
    }

    /**
     * After the overlay fades in, clears the tab bar, copies the JSON array into plain maps and
     * adds the new tabs. Unlike createRootScreen, no timeout is set on this Async, so it resolves
     * only once every deferred page-loaded event has fired, and then the overlay is hidden.
     */
    @Override
    public Async replaceTabs(final TabScreenViewInterface tabScreenView, final AGJsonArray tabsJsonArray) {
        final Async async = new Async();

        presentLoading().onResolved(new Runnable() {
            @Override
            public void run() {
                // Cleanup!
                tabScreenView.removeAllTabs();

                // Die AGJsonArray! Die!
                List<Map> tabsTemp = tabsJsonArray.toListOfMaps();
                List<Map<String, String>> tabs = new ArrayList<>();
                // Raw Map elements are added to a typed list without checks; values are later read
                // as strings by addTabsToTabScreenView.
                for (Map item : tabsTemp) {
                    tabs.add(item);
                }

                addTabsToTabScreenView(tabs, tabScreenView, async);

                async.onResolved(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading(DELAY_TO_HIDE_LOADING);
                    }
                });
            }
        });

        return async;
    }

    private ScreenViewInterface createTabScreenViewStack(Async async) {

        ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();

        TabScreenViewInterface tabScreenView = createTabScreenView();
        addTabsToTabScreenView(applicationDescription.getTabs(), tabScreenView, async);

        return tabScreenView;
    }

    /**
     * For each tab config builds a web view, a title bar container showing it, and a layer screen
     * holding the container, then adds the tab. Web views are registered as preloaded keyed by
     * target URL, so two tabs with the same URL leave only the later one in the map.
     */
    private void addTabsToTabScreenView(List<Map<String, String>> tabs, TabScreenViewInterface tabScreenView, Async async) {
        for (Map<String, String> tabConfig : tabs) {
            Log.d(TAG, "Create tab:  " + tabConfig.toString());
            String url = tabConfig.get(TARGET_URL);
            String title = tabConfig.get(TITLE);
            String imageUrl = tabConfig.get(IMAGE_PATH);
            String id = tabConfig.get(ID_TAB_ITEM);

            AGWebViewInterface webView = createWebView(url);
            // Each tab adds one pending piece to the shared Async, so it waits for every tab page
            // to load.
            webView.on("pageLoadedEvent", async.defer(EventService.EventHandlerInterface.class));
            // Create titlebar container
            TitleBarContainerInterface titleBarContainer = createTitleBarContainer(webView);
            titleBarContainer.presentWebView();

            LayersScreenViewInterface layersScreenView = createLayersScreenView();
            layersScreenView.presentContainer(titleBarContainer);

            addPreLoadedWebView(url, webView);

            // Add tab to tab bar
            TabItemInterface tabScreen = tabScreenView.addTab(title, layersScreenView, imageUrl);

            // A style id is applied only when it is non-blank after trimming.
            if(id != null && id.trim().length() > 0) {
                AGStyler.setStyleId(tabScreen.asView(), id);
            }
        }
    }

    /**
     * Builds a single layer screen for the description's start URL; unlike tab web views, this one
     * is not registered as preloaded.
     */
    private ScreenViewInterface createFullScreenViewStack(Async async) {

        // Create full screen first static page
        ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();
        String url = applicationDescription.getStartUrl();
        AGWebViewInterface webView = createWebView(url);
        LayersScreenViewInterface layersScreenView = createLayersScreenView(webView);

        // Page loaded listener
        webView.on("pageLoadedEvent", async.defer(EventService.EventHandlerInterface.class));

        return layersScreenView;
    }

    /**
     * Builds a layer screen showing the given web view in a new title bar container with the web
     * view presented.
     */
    private LayersScreenViewInterface createLayersScreenView(AGWebViewInterface webView) {
        LayersScreenViewInterface layersScreenView = createLayersScreenView();

        // Create titlebar container
        TitleBarContainerInterface titleBarContainer = createTitleBarContainer(webView);
        titleBarContainer.presentWebView();
        layersScreenView.presentContainer(titleBarContainer);

        return layersScreenView;
    }

    @Override
    public void loadNativeCss(String fileName) {

        String styleSheetFilePath = "native-styles/" + fileName;

        InputStream inputStream = getSteroidsApplication().openInputStream(styleSheetFilePath);

        // InputStream will be null if file can not be found
        if (inputStream != null) {
            // styleSheetFilePath: Use file path as an unique identifier
            AGStyler.loadStyleSheet(inputStream, styleSheetFilePath);
        } else {
            Log.d(TAG, "Could not find the native css file: " + fileName + " from steroids application file path: " + styleSheetFilePath);
        }
    }

    @Override
    public void loadNativeCssFromContent(String content, String fileName) {

        String styleSheetFilePath = "native-styles/" + fileName;
        AGStyler.loadStyleSheet(content, styleSheetFilePath);
    }

    /**
     * Reloads the active web view first and only after its page loads reloads every other tracked
     * web view, including preloaded and loading ones. Requires an active web view; the Async is
     * not returned to the caller.
     */
    @Override
    public void liveReloadAllWebViews() {
        final Async async = new Async();
        final AGWebViewInterface topWebView = getActiveWebView();
        topWebView.on("pageLoadedEvent", async.defer(EventService.EventHandlerInterface.class));
        topWebView.loadUrl(getLiveReloadUrl(topWebView));

        async.onResolved(new Runnable() {
            @Override
            public void run() {
                liveReloadWebViewsExcept(topWebView);
            }
        });
    }

    private void liveReloadWebViewsExcept (AGWebViewInterface notToReload) {
        for(AGWebViewInterface webView: mListOfAllWebViews) {
            if(webView != notToReload) {
                webView.loadUrl(getLiveReloadUrl(webView));
            }
        }
    }

    private String getLiveReloadUrl(AGWebViewInterface webView) {
        String url = webView.getUrl();
        if(isLiveReloadUrl(url) == false) {
            Uri uri = Uri.parse(url);
            url = HTTP + getSteroidsApplication().getApplicationDescription().getLiveReloadHost() + uri.getPath();
        }
        return url;
    }

    /**
     * Substring match anywhere in the URL, not just a prefix.
     */
    private boolean isLiveReloadUrl(String url) {
        String liveReloadUrl = getSteroidsApplication().getApplicationDescription().getLiveReloadUrl();
        return url.indexOf(liveReloadUrl) >= 0;

    }

    /**
     * The root fills its parent, and the pre-render layer is added first so every screen added
     * later draws over it.
     */
    private void createFrameLayout() {
        mFrameLayout = new AGFrameLayout(getAGContextAware().getCurrentActivity());
        mFrameLayout.setId(MAIN_LAYOUT_ID);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout.setLayoutParams(layoutParams);

        // PreRender layout, added behind everything
        mPreRenderLayout = new AGFrameLayout(getAGContextAware().getCurrentActivity());
        mFrameLayout.addView(mPreRenderLayout);
    }

    /**
     * Empties the root and the pre-render layer, closes modals without animation, destroys
     * preloaded web views and the loading web view, removes screens, then clears tracking.
     * Afterwards getLoadingView returns null.
     */
    @Override
    public void destroy() {
        Log.d(TAG, "destroy()");

        mFrameLayout.removeAllViews();

        mFrameLayout.setVisibility(View.GONE);

        // PreRenderer layout, clean that up too
        mPreRenderLayout.removeAllViews();

        // Close all modals (in case there are any).
        this.closeAllModal(false);

        // Cleanup preloaded webviews
        destroyPreLoadedWebViews();

        // Cleanup loading webview
        mLoadingWebView.destroy();
        mLoadingWebView = null;

        // Remove all screens
        removeAllScreens();

        // Clear webview tracking
        mListOfAllWebViews.clear();
        mActiveWebViewStack.clear();
    }

    /**
     * Runs the action on the UI thread of the current activity after the given milliseconds.
     */
    @Override
	public void afterDelay(int delay, final Runnable action) {

		final Activity currentActivity = getAGContextAware().getCurrentActivity();
        ThreadUtils.runOnUiThreadWithDelay(currentActivity, delay, action);
    }

    /**
     * Iterates a copy because removeScreen drops entries from mScreens. Views are detached and
     * removal notified only when each removal animation ends, but the list is emptied right away.
     */
    private void removeAllScreens() {
        synchronized (mScreens) {
            // Iterate over a copy, removeScreen modifies mScreens
            for (ScreenViewInterface screen : mScreens.toArray(new ScreenViewInterface[0])) {
                removeScreen(screen);
            }
            mScreens.clear();
        }
    }

    /**
     * Destroys every preloaded web view, which also drops it from the all-list and active stack,
     * then empties the map.
     */
    private void destroyPreLoadedWebViews() {
        synchronized (mPreLoadedWebViews) {
            for(AGWebViewInterface preLoadedWebView: mPreLoadedWebViews.values()) {
                discardWebView(preLoadedWebView);
            }

            mPreLoadedWebViews.clear();
        }
    }


    @Override
    public void presentScreen(ScreenViewInterface screenView) {
        presentScreen(screenView, EMPTY_ANIMATION_OPTIONS);
    }

    @Override
    public TitleBarContainerInterface createTitleBarContainer(AGWebViewInterface webView) {
        TitleBarContainerInterface titleBarContainerView = new TitleBarContainerView(getAGContextAware().getCurrentActivity(), webView);
        titleBarContainerView.setViewStack(this);
        return titleBarContainerView;
    }

    @Override
    public AGWebViewInterface createWebView(String url) {
        AGWebViewInterface webView = getAGWebViewFactory().createWebView(url);
        webView.setViewStack(this);
        mListOfAllWebViews.add(webView);
        return webView;
    }

    @Override
    public LayersScreenViewInterface createLayersScreenView() {
        LayersScreenViewInterface layersScreenView = new LayersScreenView(getAGContextAware());
        layersScreenView.setViewStack(this);
        return layersScreenView;
    }

    @Override
    public TabScreenViewInterface createTabScreenView() {
        TabScreenViewInterface tabScreenView = new TabScreenView(getAGContextAware());
        tabScreenView.setViewStack(this);
        return tabScreenView;
    }

    /**
     * Reads from the app's private files directory via openFileInput, not from assets. When the
     * file cannot be opened, an ImageView without a drawable is returned; the stream is closed by
     * try-with-resources either way.
     */
    @Override
    public ImageView loadImageView(String relativePath) {
        ImageView imageView = new ImageView(getAGContextAware().getCurrentActivity());

        try (FileInputStream fstream = getAGContextAware().getApplicationContext().openFileInput(relativePath)) {
            Drawable imagedrawable = Drawable.createFromStream(fstream, FilenameUtils.getName(relativePath));
            imageView.setImageDrawable(imagedrawable);
        } catch(IOException ex) {
            Log.d(TAG, "Image not found. URL: " + relativePath);
        }

        return imageView;
    }

    @Override
    public ScreenViewInterface getActiveScreen() {
        return getActiveWebView() != null ? getActiveWebView().getScreenView() : null;
    }

    @Override
    public AGWebViewInterface getActiveWebView() {
        return ! mActiveWebViewStack.isEmpty() ? mActiveWebViewStack.peek() : null;
    }

    @Override
    public synchronized boolean isTransitionInProgress() {
		return mDisabledTouches;
    }

	@Override
	public synchronized void notifyTransitionStarted() {
        mDisabledTouches = true;
	}

	/**
	 * Clears the transition flag 250 ms later on the timer thread; notifyTransitionEnded takes the
	 * same lock as the readers.
	 */
	@Override
	public synchronized void notifyTransitionEndedAfterDelay() {
        mLocalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyTransitionEnded();
            }
        }, 250);
	}

	@Override
	public synchronized void notifyTransitionEnded() {
        mDisabledTouches = false;
	}

    private void fireModalDidShowEvent(LayersScreenViewInterface target) {
        AGJsonObject context = buildEventContext(target);
        EventService.getInstance().fireEvent("modaldidshow", context);
    }

    private void fireModalWillShowEvent(LayersScreenViewInterface target) {
        AGJsonObject context = buildEventContext(target);
        EventService.getInstance().fireEvent("modalwillshow", context);
    }

    private void fireModalDidCloseEvent(LayersScreenViewInterface target) {
        AGJsonObject context = buildEventContext(target);
        EventService.getInstance().fireEvent("modaldidclose", context);
    }

    private void fireModalWillCloseEvent(LayersScreenViewInterface target) {
        AGJsonObject context = buildEventContext(target);
        EventService.getInstance().fireEvent("modalwillclose", context);
    }

    /**
     * For a non-null target gives {"target": {"webview": context of its top container's web
     * view}}; for null gives an empty object. The target's top container must hold a web view.
     */
    private AGJsonObject buildEventContext(LayersScreenViewInterface target) {
        AGJsonObject context = new AGJsonObject();

        if(target != null) {
            AGWebViewInterface targetWebView = target.getTopContainer().getWebView();

            AGJsonObject webViewObject = new AGJsonObject();
            webViewObject.put("webview", targetWebView.getWebViewContext());

            context.put("target", webViewObject);
        }

        return context;
    }

    /**
     * Hides the action bar, builds a modal layer (pushed onto mModals as it is made), fires
     * "modalwillshow" and presents it with the layer's animation. When the returned Async
     * resolves, the container's loading layer is hidden after 800 ms, the web view becomes active
     * and "modaldidshow" fires.
     */
    @Override
    public Async presentModal(final AGWebViewInterface webView, LayerOptions layerOptions) {
        closeActionBarIfAvailable();

        // Create a new layers view
        final LayersScreenView layersScreen = createModalLayersScreenView(layerOptions);
        final TitleBarContainerInterface titleBarContainer = createTitleBarContainer(webView);
        layersScreen.presentContainer(titleBarContainer);

        fireModalWillShowEvent(layersScreen);
        Async async = presentScreen(layersScreen, layerOptions.getAnimationOptions());

        if (isPreLoaded(webView) == false) {

            // Present loading, as webview will start from scratch
            titleBarContainer.presentLoading();

            // If it is not preloaded, we want to hide loading when loaded.
            titleBarContainer.getWebView().on("pageLoadedEvent", async.defer(EventService.EventHandlerInterface.class));
        } else {
            // Webview already rendered (preloaded), so present it straight away.
            titleBarContainer.presentWebView();
        }

        async.onResolved(new Runnable() {
            @Override
            public void run() {
                // Hide loading (or might be cancelled if title presented right away)
                titleBarContainer.hideLoading(DELAY_TO_HIDE_LOADING);

                // Make sure that the active webview is the browser specific one with the loading layer
                notifyActiveWebView(webView);

                fireModalDidShowEvent(layersScreen);
            }
        });
        return async;
    }

    /**
     * Cancel hiding screen and make it visible.
     */
    private void showPreviousScreen() {
        mCancelHidePreviousScreen = true;
        ScreenViewInterface previousScreen = getPreviousScreen();
        if (previousScreen != null) {
            previousScreen.asView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide {@code previousScreen} after a certain {@code delay} time.
     */
    private void hidePreviousScreen() {
        mCancelHidePreviousScreen = false;
        afterDelay(DELAY_TO_HIDE_PREVIOUS_SCREEN, new Runnable() {
            @Override
            public void run() {
                if (!mCancelHidePreviousScreen) {
                    ScreenViewInterface previousScreen = getPreviousScreen();
                    if (previousScreen != null) {
                        previousScreen.asView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * @return the previous screen. That is, the screen just before the top one.
     */
    private ScreenViewInterface getPreviousScreen() {
        ScreenViewInterface screen = null;
        if (mScreens.size() >= 2) {
            screen = mScreens.get(mScreens.size() - 2);
        }
        return screen;
    }

    /**
     * The modal's back handling lets the layer pop its own views while it holds more than one;
     * with one left it closes this modal with animation and stops the event from bubbling.
     */
    private LayersScreenView createModalLayersScreenView(LayerOptions layerOptions) {
        LayersScreenView layersScreen = new LayersScreenView(getAGContextAware()) {

            @Override
            public EventDelegateResult handleBackButton() {
                EventDelegateResult result;
                if (countViews() > 1) {
                    result = super.handleBackButton();
                } else {
                    closeTopModal(true);
                    result = EventDelegateResult.NO_BUBBLE;
                }

                return result;
            }
        };
        layersScreen.setViewStack(this);
        layersScreen.setLayerOptions(layerOptions);
        mModals.push(layersScreen);
        return layersScreen;
    }

    /**
     * Shows the action bar if it is hidden.
     */
    private void showActionBarIfAvailable() {
        ActionBar actionBar = getAGContextAware().getCurrentActivity().getActionBar();
        if ((actionBar != null) && (mWasActionBarShowing)) {
            actionBar.show();
        }
    }

    /**
     * Hides the action bar, and saves whether it was being shown or not.
     */
    private void closeActionBarIfAvailable() {
        // Saves the bar's visibility before hiding it so showActionBarIfAvailable can restore it.
        ActionBar actionBar = getAGContextAware().getCurrentActivity().getActionBar();
        if (actionBar != null) {
            mWasActionBarShowing = actionBar.isShowing();
            actionBar.hide();
        }
    }

    /**
     * Pops the top modal, writes the animated flag into its stored animation options, and starts
     * its removal; "modaldidclose" fires when the animation ends, while focus moves to the screen
     * below immediately. With no modals it returns an Async already resolved.
     */
    @Override
    public Async closeTopModal(boolean animated) {
        final Async async;
        if (!mModals.isEmpty()) {
            final LayersScreenViewInterface topModal = mModals.pop();
            topModal.getLayerOptions().getAnimationOptions().setEnabled(animated);

            fireModalWillCloseEvent(topModal);
            async = removeScreen(topModal, topModal.getLayerOptions().getAnimationOptions());
            async.onResolved(new Runnable() {
                @Override
                public void run() {
                    fireModalDidCloseEvent(topModal);
                }
            });

            // Check if we should set the focus on another view
            notifyActiveWebViewBelowClosingModal();

            notifyLayerRemoved(topModal);

        } else {
            async = new Async();
            async.resolve();
        }

        return async;
    }

    /**
     * removeScreen has already dropped the closing modal from mScreens, so with no modals left the
     * last screen in the list is the one underneath and becomes active, and the action bar is
     * restored; otherwise the new top modal gets focus and becomes active.
     */
    private void notifyActiveWebViewBelowClosingModal() {
        if (mModals.isEmpty()) {
            showActionBarIfAvailable();
            if (mScreens.size() > 0) {
                notifyActiveScreen(mScreens.get(mScreens.size() - 1));
            }
        } else {
            LayersScreenViewInterface newTopModal = mModals.peek();
            newTopModal.getTopContainer().requestFocus();
            notifyActiveScreen(newTopModal);
        }
    }

    private void notifyActiveLayer(LayersScreenView layersScreen) {
        if (layersScreen.getTopContainer() != null) {
            notifyActiveContainer(layersScreen.getTopContainer());
        }
    }

    @Override
    public void notifyActiveContainer(TitleBarContainerInterface layerContainer) {
        if(layerContainer.getWebView() != null) {
            notifyActiveWebView(layerContainer.getWebView());
        }
    }

    /**
     * Moves the web view to the top of the active stack, shows it and hides the web view that was
     * on top before. Example: stack [A, B] with A activated becomes [B, A]; A is shown and B
     * hidden.
     */
    public void notifyActiveWebView(AGWebViewInterface webView) {
        if (mActiveWebViewStack.contains(webView)) {
            mActiveWebViewStack.remove(webView);
        }

        AGWebViewInterface previousWebView = null;
        if (!mActiveWebViewStack.isEmpty()) {
            previousWebView = mActiveWebViewStack.peek();
        }

        mActiveWebViewStack.push(webView);
        webView.setWebViewVisible(true);

        if (previousWebView != null && previousWebView != webView) {
            previousWebView.setWebViewVisible(false);
        }
    }

    /**
     * After popping, the layer's remaining top container has its web view hidden and removed from
     * the active stack; the layer must still report a top container here.
     */
    public void notifyLayerRemoved (LayersScreenViewInterface layersScreenView) {
        // Do not use count()-1 here, as the pop itself is removing the last one...
        layersScreenView.popAllContainers();
        notifyContainerRemoved(layersScreenView.getTopContainer());
    }

	@Override
    public void notifyActiveScreen(ScreenViewInterface screenView) {
        if(screenView instanceof LayersScreenView) {
            notifyActiveLayer((LayersScreenView)screenView);
        } else if (screenView instanceof TabScreenView) {
            notifyActiveTabScreen((TabScreenView)screenView);
        } else if(screenView instanceof DrawerScreenView) {
			notifyActiveDrawerScreen((DrawerScreenView)screenView);
		}
    }

	private void notifyActiveDrawerScreen(DrawerScreenView screenView) {
		notifyActiveScreen(screenView.getMainContent());
	}

	private void notifyActiveTabScreen(TabScreenView tabScreenView) {
		notifyActiveScreen(tabScreenView.getCurrentScreen());
	}

    @Override
    public void notifyScreenRemoved(ScreenViewInterface screenView) {
        if(screenView instanceof LayersScreenView) {
            notifyLayerRemoved((LayersScreenView)screenView);
        }
    }

    @Override
    public void notifyContainerRemoved(TitleBarContainerInterface layerContainer) {
        if (layerContainer.getWebView() != null) {
            notifyWebViewRemoved(layerContainer.getWebView());
        }
    }

    /**
     * Hides the web view and drops it from the active stack; it leaves the all-list unless
     * preloaded, and it is never destroyed here.
     */
    public void notifyWebViewRemoved(AGWebViewInterface webView) {
        webView.setWebViewVisible(false);
        mActiveWebViewStack.remove(webView);

        // Preloaded webviews are kept
        if (mPreLoadedWebViews.containsValue(webView) == false) {
            mListOfAllWebViews.remove(webView);
        }
    }

	/**
	 * Applies the top modal's animation options to every modal, and empties the stack before
	 * notifying so the content below is seen as active. The returned Async waits for all removal
	 * animations; with no modals it is already resolved.
	 */
	@Override
	public Async closeAllModal(boolean animated) {
		final Async async;
		if (!mModals.isEmpty()) {
			LayersScreenViewInterface topModal = mModals.peek();
			topModal.getLayerOptions().getAnimationOptions().setEnabled(animated);

			// invoke close on all modals layers, collect all into an Async, get rid of all modals.
			LayersScreenViewInterface[] modalsToRemove = mModals.toArray(new LayersScreenViewInterface[0]);
			mModals.clear();

			// ...so we can remove all moda layers from the view stack
			AnimationOptions animationOptions = topModal.getLayerOptions().getAnimationOptions();
			async = removeScreens(modalsToRemove, animationOptions);

			for (LayersScreenViewInterface modalLayer : modalsToRemove) {
                notifyLayerRemoved(modalLayer);
			}

			// ...and make the content layer receive clicks and other events again
			notifyActiveWebViewBelowClosingModal();
		} else {
			async = new Async();
			async.resolve();
		}

		if (mModals.isEmpty()) {
			showActionBarIfAvailable();
		}

		return async;
	}

    public Async presentScreen(final ScreenViewInterface screenView, AnimationOptions animationOptions) {
        // The screen is tracked and linked to this stack before its view is attached and animated.
        addScreen(screenView);
        final Async async = new Async();
        // The in-animation is set up before the view is attached to the root, then started; the
        // Async resolves when it ends.
        AnimationContext animation = new AnimationContext(animationOptions, screenView.asView(), mFrameLayout).in();
        mFrameLayout.addView(screenView.asView());
        animation.applyAnimations().onAnimationEnd(async.defer()).start();

        // hide previous screen after present new screen delayed
        async.onResolved(new Runnable() {
            @Override
            public void run() {
                hidePreviousScreen();
            }
        });

        return async;
    }

    private void addScreen(ScreenViewInterface screenView) {
        screenView.setViewStack(this);
        mScreens.add(screenView);
    }

	/**
	 * The returned Async gets one pending piece per screen, so it resolves only after every
	 * removal animation ends.
	 */
	public Async removeScreens(ScreenViewInterface[] screens, AnimationOptions animationOptions) {
		final Async async = new Async();
		for (ScreenViewInterface screenView : screens) {
			removeScreen(screenView, animationOptions).onResolved(async.defer());
		}

		return async;
	}

    /**
     * The screen leaves mScreens at once so later lookups see the new top, but its view is
     * detached and removal notified only after the out-animation ends.
     */
    public Async removeScreen(final ScreenViewInterface screenView, AnimationOptions animationOptions) {
        // show previous screen, removing current screen
        showPreviousScreen();

        final Async async = new Async();

        AnimationContext animation = new AnimationContext(animationOptions, screenView.asView(), mFrameLayout);
        animation.out().applyAnimations().onAnimationEnd(async.defer()).start();
        mScreens.remove(screenView);

        async.onResolved(new Runnable() {
            @Override
            public void run() {
                ViewStack.this.mFrameLayout.removeView(screenView.asView());
                ViewStack.this.notifyScreenRemoved(screenView);
            }
        });

        return async;
	}

    public void removeScreen(final ScreenViewInterface screenView) {
        removeScreen(screenView, EMPTY_ANIMATION_OPTIONS);
    }

    private AGWebViewFactoryInterface getAGWebViewFactory() {
        return getSteroidsApplication().getAGWebViewFactory();
    }

	public AGContextAwareInterface getAGContextAware() {
		return mAGContextAwareWeakReference.get();
	}

	private SteroidsApplication getSteroidsApplication() {
		return mSteroidsApplicationWeakReference.get();
	}

	/**
	 * Not synchronized; each call returns the current value and then increments it.
	 */
	public static int nextUniqueViewResourceId() {
		return uniqueViewResourceId++;
	}

	@Override
	public boolean hasOpenModal() {
		return ! mModals.isEmpty();
	}

    /**
     * A null list is ignored; each item supplies "id" and "location", and ids already preloaded
     * are skipped.
     */
    @Override
    public void preLoadWebViews(List<Map<String, String>> listOfPreLoads) {
        if (listOfPreLoads != null) {
            for (Map<String, String> item : listOfPreLoads) {
                String id = item.get(ID);
                String location = item.get(LOCATION);
                preLoadWebView(id, location);
            }
        }
    }

    @Override
    public AGWebViewInterface getPreLoaded(String id) {
        return mPreLoadedWebViews.get(id);
    }

    /**
     * Destroys and removes all webviews in mListOfAllWebViews
     * @param ignoreInitialView will not destory webview for initial view
     */
    private void discardAllWebViews(boolean ignoreInitialView) {
        synchronized (mListOfAllWebViews) {
            for (AGWebViewInterface webView : mListOfAllWebViews.toArray(new AGWebViewInterface[0])) {
                if (ignoreInitialView && webView == mInitialViewWebView) {
                    continue;
                }
                if (webView == mLoadingWebView) {
                    continue;
                }

                discardWebView(webView);
            }
        }
    }

    /**
     * @param ignoreInitialView will keep the initial view webview
     */
    private void discardAllPreLoaded(boolean ignoreInitialView) {
        String initialViewId = null;
        if (ignoreInitialView) {
            ApplicationDescription applicationDescription = getSteroidsApplication().getApplicationDescription();
            initialViewId = applicationDescription.getInitialView().get(ID);
        }

        synchronized (mPreLoadedWebViews) {
            for (String id : mPreLoadedWebViews.keySet().toArray(new String[0])) {
                if (initialViewId == null || !initialViewId.equals(id)) {
                    AGWebViewInterface webView = mPreLoadedWebViews.remove(id);
                    discardWebView(webView);
                }
            }
        }
    }

    @Override
    public Map<String, AGWebViewInterface> getPreLoadedWebViews() {
        return mPreLoadedWebViews;
    }

    /**
     * Creates, tracks and maps a web view only when the id is new; for an existing id it returns
     * null, not the mapped web view, so use getPreLoaded to fetch that one.
     */
    @Override
    public AGWebViewInterface preLoadWebView(String id, String url) {
        synchronized (mPreLoadedWebViews) {
            AGWebViewInterface webView = null;
            if (preLoadedExists(id) == false) {
                webView = createWebView(url);
                addPreLoadedWebView(id, webView);
            }
            return webView;
        }
    }

    @Override
    public void addPreLoadedWebView(String id, AGWebViewInterface webView) {
        mPreLoadedWebViews.put(id, webView);
    }

    @Override
    public boolean isPreLoaded(AGWebViewInterface webView) {
        return mPreLoadedWebViews.containsValue(webView);
    }

    @Override
    public boolean preLoadedExists(String id) {
        return mPreLoadedWebViews.containsKey(id);
    }

    @Override
    public void discardOrKeepWebView(AGWebViewInterface webView, boolean removePreloads) {

        if (removePreloads) {
            discardWebView(webView);
            // Preloads are keyed by id, remove the entry holding this webview
            mPreLoadedWebViews.values().remove(webView);
        } else {
            if (mPreLoadedWebViews.containsValue(webView) == false) {
                discardWebView(webView);
            }
        }
    }

    /**
     * Untracks, detaches and destroys the web view; entries in mPreLoadedWebViews are left for the
     * caller to remove.
     */
    private void discardWebView(AGWebViewInterface webView) {
        // Remove webview from tracking
        mListOfAllWebViews.remove(webView);
        mActiveWebViewStack.remove(webView);

        // Clean away from activity!
        removeFromParent(webView.getWrapper()); // Remove wrapper from view hierarchy
        Log.d(TAG, "destroy webview -> " + webView);
        // Destroy to release memory
        webView.destroy();
    }

    @Override
    public void broadcastToAllWebViews(String jsString) {
        for(AGWebViewInterface webView: mListOfAllWebViews) {
            webView.executeJavascript(jsString);
        }
    }

	@Override
	public EventDelegateResult delegateOnKeyDown(int keyCode, KeyEvent event) {
		return (!mActiveWebViewStack.isEmpty() && mActiveWebViewStack.peek() != null) ? mActiveWebViewStack.peek().handleOnKeyDownEvent(keyCode, event) : EventDelegateResult.NOT_HANDLED;
	}

    @Override
    public EventDelegateResult delegateOnKeyUp(int keyCode, KeyEvent event) {
        return (!mActiveWebViewStack.isEmpty() && mActiveWebViewStack.peek() != null) ? mActiveWebViewStack.peek().handleOnKeyUpEvent(keyCode, event) : EventDelegateResult.NOT_HANDLED;
    }

    @Override
    public AGWebViewInterface getInitialViewWebView() {
        return mInitialViewWebView;
    }

    @Override
    public void removeFromParent (View view) {
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
    }

    @Override
    public boolean isInUse(AGWebViewInterface preLoaded) {
        View wrapper = preLoaded.getWrapper();
        return wrapper != null && wrapper.getParent() != null;
    }

    @Override
    public void preRenderContainer(final TitleBarContainerInterface titleBarContainer) {
        final View view = titleBarContainer.asView();
        mPreRenderLayout.addView(view);
        Log.d(TAG, "Pre Rendering TitleBarContainer with WebView: " + titleBarContainer.getWebView());
        titleBarContainer.getWebView().on("pageLoadedEvent", new EventService.EventHandler() {
            @Override
            public void call(Object data) {
                Log.d(TAG, "Pre Rendering complete for TitleBarContainer with WebView: " + titleBarContainer.getWebView());
                removeFromParent(view);
            }
        });
    }

    @Override
    public void preRenderWebView(final AGWebViewInterface webView) {
        final View view = webView.getWrapper();
        mPreRenderLayout.addView(view);
        Log.d(TAG, "Pre Rendering  WebView: " + webView);
        webView.on("pageLoadedEvent", new EventService.EventHandler() {
            @Override
            public void call(Object data) {
                Log.d(TAG, "Pre Rendering complete for WebView: " + webView);
                removeFromParent(view);
            }
        });
    }

	@Override
	public boolean hasTabScreen(AGWebViewInterface webView) {
		return ((webView.getScreenView() != null) && //
				(webView.getScreenView().getParentScreen() != null) && //
				(webView.getScreenView().getParentScreen() instanceof TabScreenViewInterface));
	}

	@Override
	public TabScreenViewInterface getTabScreen(AGWebViewInterface webView) {
		return hasTabScreen(webView) ? (TabScreenViewInterface)webView.getScreenView().getParentScreen() : null;
	}

    /**
     * Traverse screen hierarchy and refresh all style information.
     */
    @Override
    public void updateStyles() {
        List<TabScreenViewInterface> alreadyStyled = new ArrayList<>();

        // TODO: improve this update
        for (AGWebViewInterface webView : mListOfAllWebViews) {

            //Update tabbar for tab screen
            TabScreenViewInterface tabScreenView = getTabScreen(webView);
            if(tabScreenView != null) {
                if(!alreadyStyled.contains(tabScreenView)) {
                    AGStyler.updateStyle(tabScreenView.getTabBar());
                    alreadyStyled.add(tabScreenView);
                }
            }

            // Update titlebar
            if(webView.getTitleBarContainer() != null) {
                AGStyler.updateStyle(webView.getTitleBarContainer().getTitleBar());
            }
        }
    }
}
