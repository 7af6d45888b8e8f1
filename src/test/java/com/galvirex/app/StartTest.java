/*
 * Checks start-up: which page and screen become active, and how the loading page and the splash
 * are removed. It also checks how an initial view replaces the main app and its preloads and
 * brings them back, that back at the root finishes the activity, and that destroying the activity
 * destroys preloaded web views. root() reads the first child of the content frame, which the tests
 * expect to hold the main layout plus, while it lasts, the splash above it.
 */
package com.galvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvirex.ui.LayersScreenViewInterface;
import com.galvirex.ui.ViewStack;
import com.galvirex.ui.webview.AGWebViewInterface;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    /**
     * A description with both an initial view and one preload; the tests expect the preload to
     * exist only while the initial view is closed.
     */
    private static final String INITIAL_VIEW = "{\"location\": \"http://localhost/index.html\", \"fullscreen\": true,"
            + " \"initial_view\": {\"id\": \"welcome\", \"location\": \"http://localhost/welcome.html\"},"
            + " \"preloads\": [{\"id\": \"about\", \"location\": \"http://localhost/about.html\"}]}";

    private ViewGroup root() {
        // Its child count is the main layout plus any splash layered over it.
        return (ViewGroup) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsTheStartPageInAFullScreenLayersScreen() throws Exception {
        // With null passed, the test expects the start page index.html in a full-screen layers
        // screen.
        start(null);
        AGWebViewInterface startPage = viewStack().getActiveWebView();
        assertEquals("http://localhost/index.html", url(startPage));
        assertTrue(viewStack().getActiveScreen() instanceof LayersScreenViewInterface);
        ViewGroup main = mActivity.findViewById(ViewStack.MAIN_LAYOUT_ID);
        assertEquals(main, viewStack().getActiveScreen().asView().getParent());

        // the loading page is pre-rendered behind the screens until it has loaded
        ViewGroup preRender = (ViewGroup) ((ViewGroup) mActivity.findViewById(ViewStack.MAIN_LAYOUT_ID)).getChildAt(0);
        WebView loading = (WebView) ((ViewGroup) preRender.getChildAt(0)).getChildAt(0);
        assertEquals("http://localhost/loading.html", shadowOf(loading).getLastLoadedUrl());
        // Calling onPageFinished by hand acts as the loading page finishing, after which the
        // holder must be empty.
        shadowOf(loading).getWebViewClient().onPageFinished(loading, loading.getUrl());
        assertEquals(0, preRender.getChildCount());

        // the splash stays above the app until its delay is over
        assertEquals(2, root().getChildCount());
        idle(3000);
        assertEquals(1, root().getChildCount());
        assertEquals(ViewStack.MAIN_LAYOUT_ID, root().getChildAt(0).getId());
    }

    @Test
    public void initialViewIsShownFirstThenDismissedAndShownAgain() throws Exception {
        start(INITIAL_VIEW);
        assertTrue(viewStack().isInitialViewOpen());
        assertEquals("http://localhost/welcome.html", url(viewStack().getActiveWebView()));
        // While the initial view is open, the "about" preload is not made.
        assertNull(viewStack().getPreLoaded("about"));

        viewStack().dismissInitialView();
        idle(3000);
        assertFalse(viewStack().isInitialViewOpen());
        assertEquals("http://localhost/index.html", url(viewStack().getActiveWebView()));
        assertNotNull(viewStack().getPreLoaded("about"));
        // One child means no splash came back with the dismissal.
        assertEquals(1, root().getChildCount());

        // Reopening the initial view discards the preload again.
        viewStack().showInitialView();
        idle(3000);
        assertTrue(viewStack().isInitialViewOpen());
        assertEquals("http://localhost/welcome.html", url(viewStack().getActiveWebView()));
        assertNull(viewStack().getPreLoaded("about"));
        assertEquals(1, root().getChildCount());
    }

    @Test
    public void preloadsAreMadeAtStartBackAtTheRootLeavesAndDestroyDiscardsThem() throws Exception {
        start("{\"location\": \"http://localhost/index.html\", \"fullscreen\": true,"
                + " \"preloads\": [{\"id\": \"about\", \"location\": \"http://localhost/about.html\"}]}");
        AGWebViewInterface about = viewStack().getPreLoaded("about");
        assertEquals("http://localhost/about.html", url(about));
        // A full back press, down then up, on the root page with nothing to pop finishes the
        // activity.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mActivity.isFinishing());

        // Driving the lifecycle on to destroy is expected to destroy the preloaded web view too.
        mController.pause().stop().destroy();
        assertTrue(shadowOf((WebView) about.asView()).wasDestroyCalled());
    }
}
