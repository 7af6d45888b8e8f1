/*
 * Shows a stack of title-bar containers as layers in one frame layout. The layers are kept in
 * mPresentedViews, with the root at the bottom and the visible layer on top. presentContainer adds
 * a container directly when the stack was empty and otherwise animates it in, hiding the layer
 * below after a delay; popContainer reveals the layer below, animates the top out and removes it
 * once the animation ends. Each push or pop fires layerwillchange at its start and layerdidchange
 * when its Async resolves. mPoppingContainer and mCancelHidePreviousLayer coordinate a pop with an
 * animation or a pending hide still in flight.
 */
package com.galvirex.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvirex.app.AGContextAwareInterface;
import com.galvirex.app.EventDelegateResult;
import com.galvirex.event.EventService;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.animation.AnimationContext;
import com.galvirex.ui.webview.AGWebViewInterface;
import com.galvirex.utils.Async;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LayersScreenView extends ScreenViewBase<TitleBarContainerInterface> implements
        LayersScreenViewInterface {

    /**
     * Delay handed to the view stack before the layer under a new top is hidden.
     */
    public static final int DELAY_TO_HIDE_PREVIOUS_LAYER = 500;
    /**
     * Delay passed to hideLoading below API 19.
     */
    public static final int DELAY_TO_HIDE_LOADING = 500;
    private LayerOptions mLayerOptions = new LayerOptions();
    /**
     * Set by a pop so that a pending hide of the layer underneath is skipped; it is reset whenever
     * a new hide is scheduled.
     */
    private boolean mCancelHidePreviousLayer = false;
    /**
     * The container whose pop animation is running, or null; it stops popTopContainer from popping
     * that container a second time.
     */
    private TitleBarContainerInterface mPoppingContainer;

    private WeakReference<TabScreenViewInterface> mTabScreenViewInterfaceWeakReference;

    private static final String BACK = "Back";

    public LayersScreenView(AGContextAwareInterface context) {
        super(context);
    }

    @Override
    public Async presentContainer(TitleBarContainerInterface titleBarContainer) {

        // The current top, or null when the stack is empty, is the event source, and it is read
        // before the new container is pushed.
        fireLayerWillChangeEvent(getTopContainer(), titleBarContainer);

        Async async = new Async();
        titleBarContainer.getWebView().setScreenView(this);
        titleBarContainer.setLayersScreenView(this);

        // The container is added before the size test, so a size above one means there is a layer
        // below to animate over; the root is shown at once and its Async is already resolved.
        mPresentedViews.add(titleBarContainer);

        // push with animation when there is already a layer below
        if (mPresentedViews.size() > 1) {
            async = pushLayer(titleBarContainer);

        } else {
            displayRootLayer(titleBarContainer);
            async.resolve();
        }
        // This runs after the push so that isRootView sees the new container; only the bottom
        // container hides its back button.
        updateTitleBarBackButton(titleBarContainer);
        this.getViewStack().notifyActiveContainer(titleBarContainer);

        // fire layerDidChange only after the push animation has finished
        async.onResolved(new Runnable() {
            @Override
            public void run() {
                // The source is looked up when the Async resolves, as the container that is then
                // second from the top.
                fireLayerDidChangeEvent(getPreviousContainer(), titleBarContainer);
            }
        });

        return async;
    }

    private void displayRootLayer(TitleBarContainerInterface titleBarContainer) {
        mLayout.addView(titleBarContainer.asView());
        titleBarContainer.presentWebView();
    }

    private Async pushLayer(final TitleBarContainerInterface titleBarContainer) {
        Async async = new Async();
        // The animation is built before the view is added and is started last, after the loading
        // state is chosen. Each async.defer() hands out a callback tied to this Async: one goes to
        // the animation end and, when the web view was not preloaded, another goes to its
        // pageLoadedEvent.
        final AnimationContext animation = new AnimationContext(getLayerOptions()
                .getAnimationOptions(), titleBarContainer.asView(), mLayout).in()
                .applyAnimations().onAnimationEnd(async.defer());

        mLayout.addView(titleBarContainer.asView());

        boolean preloaded = getViewStack().isPreLoaded(titleBarContainer.getWebView());
        if (!preloaded) {
            // if not preloaded, show a loading screen
            titleBarContainer.presentLoading();
            titleBarContainer.getWebView().on("pageLoadedEvent",
                    async.defer(EventService.EventHandlerInterface.class));
        } else {
            // no loading screen needed since we're preloaded
            titleBarContainer.presentWebView();
        }

        async.onResolved(new Runnable() {
            @Override
            public void run() {
                // below API 19 the loading view is hidden after a delay
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    titleBarContainer.hideLoading();
                } else {
                    titleBarContainer.hideLoading(DELAY_TO_HIDE_LOADING);
                }

                // The layer below is hidden only from this point, so it stays drawn while the new
                // layer slides over it.
                hidePreviousLayer();
            }
        });

        animation.start();
        return async;
    }

    private void fireLayerDidChangeEvent(TitleBarContainerInterface source,
            TitleBarContainerInterface target) {
        AGJsonObject eventContext = buildEventContext(source, target);
        EventService.getInstance().fireEvent("layerdidchange", eventContext);
    }

    private void fireLayerWillChangeEvent(TitleBarContainerInterface source,
            TitleBarContainerInterface target) {
        AGJsonObject eventContext = buildEventContext(source, target);
        EventService.getInstance().fireEvent("layerwillchange", eventContext);
    }

    /**
     * Builds {source: {webview: ...}, target: {webview: ...}} and leaves out either key whose
     * container is null, as with the source of the first push.
     */
    private AGJsonObject buildEventContext(TitleBarContainerInterface source,
            TitleBarContainerInterface target) {

        AGJsonObject eventContext = new AGJsonObject();

        if (source != null) {
            AGWebViewInterface sourceWebView = source.getWebView();
            AGJsonObject webViewContext = new AGJsonObject();

            webViewContext.put("webview", sourceWebView.getWebViewContext());

            eventContext.put("source", webViewContext);
        }
        if (target != null) {

            AGWebViewInterface targetWebView = target.getWebView();
            AGJsonObject webViewContext = new AGJsonObject();

            webViewContext.put("webview", targetWebView.getWebViewContext());

            eventContext.put("target", webViewContext);
        }

        return eventContext;
    }

    private void hidePreviousLayer() {
        // Each new hide resets the cancel flag; if showPreviousLayer runs before the delay ends,
        // it sets the flag again and the hide is skipped.
        mCancelHidePreviousLayer = false;

        this.getViewStack().afterDelay(DELAY_TO_HIDE_PREVIOUS_LAYER, new Runnable() {

            @Override
            public void run() {
                if (mCancelHidePreviousLayer == false) {
                    // The layer to hide is looked up when the delay ends, not when the hide was
                    // scheduled. INVISIBLE keeps the view in the layout but stops it from being
                    // drawn.
                    TitleBarContainerInterface previous = getPreviousContainer();
                    if (previous != null) {
                        previous.asView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    private void showPreviousLayer() {
        // Cancels any pending hide, then makes the layer below visible before a pop animation
        // uncovers it.
        mCancelHidePreviousLayer = true;
        TitleBarContainerInterface previous = getPreviousContainer();
        if (previous != null) {
            previous.asView().setVisibility(View.VISIBLE);
        }
    }

    private void updateTitleBarBackButton(TitleBarContainerInterface titleBarContainer) {

        if (isRootView(titleBarContainer)) {
            titleBarContainer.getTitleBar().getBackButton().hide();
        } else {
            titleBarContainer.getTitleBar().getBackButton().setText(BACK);
            titleBarContainer.getTitleBar().getBackButton().show();
        }
    }

    /**
     * Shorthand that keeps rather than purges, by passing purge as false.
     */
    protected void discardOrKeepView(TitleBarContainerInterface titleBarContainer) {
        discardOrKeepView(titleBarContainer, false);
    }

    @Override
    protected void discardOrKeepView(TitleBarContainerInterface titleBarContainer, boolean purge) {
        // The web view goes back to the view stack, which discards or keeps it according to purge,
        // and the container is then emptied of its child views.
        getViewStack().discardOrKeepWebView(titleBarContainer.getWebView(), purge);
        titleBarContainer.removeAllViews();
    }

    @Override
    public boolean isRootView(TitleBarContainerInterface titleBarContainer) {
        // A null argument or an empty stack gives false.
        if (getBottomContainer() != null && titleBarContainer != null) {
            return getBottomContainer().equals(titleBarContainer);
        } else {
            return false;
        }
    }

    /**
     * Never pops the root, nor a top whose pop is still animating; then the async resolves
     * immediately.
     */
    @Override
    public Async popTopContainer() {
        Async async = new Async();
        if (this.countViews() > 1) {
            TitleBarContainerInterface top = getTopContainer();
            // Guards against a second pop, for example from a back press, while the top's pop
            // animation is still running.
            if (top != null && top != mPoppingContainer) {
                async = popContainer(top);
            } else {
                async.resolve();
            }
        } else {
            async.resolve();
        }
        return async;
    }

    /**
     * Pops all containers until only root remains
     */
    @Override
    public Async popAllContainers() {
        // With more than two layers, the middle ones are removed without animation and the top is
        // then popped with animation. Example: [A, B, C, D] becomes [A, D], and popping D leaves
        // A. With two layers or fewer, only popTopContainer runs.
        if (this.countViews() > 2) {
            List<TitleBarContainerInterface> middleContainers = getMiddleContainers();
            for (TitleBarContainerInterface container : middleContainers) {
                removeContainer(container);
            }
        }
        return popTopContainer();
    }

    /**
     * Removes all containers and presents the given new root container.
     */
    @Override
    public Async replaceAllContainers(TitleBarContainerInterface titleBarContainer) {
        // Iterates over a copy because removeContainer changes mPresentedViews. The stack is then
        // empty, so the new container is shown as root without animation and its will event has no
        // source.
        List<TitleBarContainerInterface> allContainers = new ArrayList<TitleBarContainerInterface>(
                mPresentedViews);
        for (TitleBarContainerInterface container : allContainers) {
            removeContainer(container);
        }
        return presentContainer(titleBarContainer);
    }

    private List<TitleBarContainerInterface> getMiddleContainers() {
        List<TitleBarContainerInterface> middleContainers = new ArrayList<TitleBarContainerInterface>();
        // Takes indices 1 to size minus 2; for size 4 that is 1 and 2, and for size 2 or less the
        // list is empty.
        for (int i = 1; i < mPresentedViews.size() - 1; i++) {
            middleContainers.add(mPresentedViews.get(i));
        }
        return middleContainers;

    }

    @Override
    public Async popContainer(final TitleBarContainerInterface titleBarContainer) {

        // Marked first so that popTopContainer ignores this container until the animation ends.
        mPoppingContainer = titleBarContainer;
        fireLayerWillChangeEvent(titleBarContainer, getPreviousContainer());
        // The layer below is shown, and any pending hide is cancelled, before the animation
        // starts, so that layer is visible as the top slides out.
        showPreviousLayer();

        final AnimationContext animation = new AnimationContext(getLayerOptions()
                .getAnimationOptions(), titleBarContainer.asView(), mLayout);

        Async async = new Async();

        animation.onAnimationEnd(async.defer());
        animation.out().applyAnimations().start();

        async.onResolved(new Runnable() {
            @Override
            public void run() {
                // Read while the popped container is still in the stack, so this is the container
                // second from the top; it becomes active and takes focus after the removal.
                TitleBarContainerInterface previous = getPreviousContainer();
                fireLayerDidChangeEvent(titleBarContainer, previous);
                getViewStack().notifyActiveContainer(previous);
                removeContainer(titleBarContainer);
                mPoppingContainer = null;
                focusOnContainer(previous);
            }
        });

        return async;
    }

    private void focusOnContainer(TitleBarContainerInterface titleBarContainer) {
        // Focus is requested on the container first and then on its web view.
        titleBarContainer.asView().requestFocus();
        titleBarContainer.getWebView().asView().requestFocus();
    }

    private void removeContainer(TitleBarContainerInterface containerToRemove) {
        // Does nothing for a container that is not in the stack, so a repeated call has no effect.
        // Otherwise the view is detached from the layout, dropped from the stack and has its web
        // view handed back, and only then is it reported removed.
        if (mPresentedViews.contains(containerToRemove)) {
            mLayout.removeView(containerToRemove.asView());
            mPresentedViews.remove(containerToRemove);
            discardOrKeepView(containerToRemove);

            this.getViewStack().notifyContainerRemoved(containerToRemove);
        }
    }

    /**
     * 
     * @return previous container in the stack
     */
    private TitleBarContainerInterface getPreviousContainer() {
        // Example: with three layers this returns index 1; with one layer or none it returns null.
        if (!mPresentedViews.isEmpty() && mPresentedViews.size() > 1) {
            return mPresentedViews.get(mPresentedViews.size() - 2);
        } else {
            return null;
        }
    }

    /**
     * 
     * @return container at the top of the stack
     */
    @Override
    public TitleBarContainerInterface getTopContainer() {
        if (!mPresentedViews.isEmpty()) {
            // peek returns the element pushed last, which is the visible layer.
            return mPresentedViews.peek();
        } else {
            return null;
        }
    }

    /**
     * 
     * @return container at the bottom of the stack
     */
    private TitleBarContainerInterface getBottomContainer() {
        if (!mPresentedViews.isEmpty()) {
            // firstElement is the root layer.
            return mPresentedViews.firstElement();
        } else {
            return null;
        }
    }

    @Override
    protected ViewGroup createLayout() {
        // One full-size frame layout holding this screen's resource id contains every layer; each
        // child added later is drawn above the earlier ones.
        AGFrameLayout frameLayout = new AGFrameLayout(this.getCurrentActivity());
        frameLayout.setId(this.getViewResourceId());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    @Override
    public LayerOptions getLayerOptions() {
        return mLayerOptions;
    }

    /**
     * Later pushes and pops read their animation options from whatever object is set here.
     */
    public void setLayerOptions(LayerOptions layerOptions) {
        mLayerOptions = layerOptions;
    }

    @Override
    public EventDelegateResult handleBackButton() {
        // Back is consumed whenever there is more than one layer, even if the pop is skipped
        // because one is already animating; with one layer or none it bubbles up.
        EventDelegateResult result = EventDelegateResult.BUBBLE;
        if (countViews() > 1) {
            popTopContainer();
            result = EventDelegateResult.NO_BUBBLE;
        }
        return result;
    }

    @Override
    public String toString() {
        String retval = "LayerScreen id: " + getScreenId() + " stack size: " + mPresentedViews.size();
        if (getTopContainer() != null) {
            retval += " topWebview: " + getTopContainer().getWebView();
        }
        return retval;
    }
}
