/*
 * Tests layers and modals driven by bridge calls from the root page of a fullscreen app with two
 * preloads, "about" and "help". Each test checks what the pages are told, through fired events and
 * the bridge's answers. It also checks which web view is active and what a back press does during
 * and after a transition. Transitions end on main-looper time, so tests idle between steps, and
 * use idleUntilTransitionEnded for modals.
 */
package com.galvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvirex.ui.LayersScreenViewInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

import org.junit.Before;
import org.junit.Test;

public class LayersTest extends AppTestSupport {

    private AGWebViewInterface mRoot;

    @Before
    public void startWithPreloads() throws Exception {
        start("{\"location\": \"http://localhost/index.html\", \"fullscreen\": true, \"preloads\": ["
                + "{\"id\": \"about\", \"location\": \"http://localhost/about.html\"},"
                + "{\"id\": \"help\", \"location\": \"http://localhost/help.html\"}]}");
        mRoot = viewStack().getActiveWebView();
    }

    private LayersScreenViewInterface layers() {
        // The active screen is cast to a layers screen, as it is under this fullscreen
        // description.
        return (LayersScreenViewInterface) viewStack().getActiveScreen();
    }

    @Test
    public void openLayerPushesAPreloadedLayerAndBackPopsIt() {
        AGWebViewInterface about = viewStack().getPreLoaded("about");
        call(mRoot, "{\"method\": \"openLayer\", \"parameters\": {\"id\": \"about\"}, \"callback\": \"7\"}");
        // The will-change event fires at once, while the did-change event and the answer to
        // callback "7" wait for the transition.
        assertTrue(fired(mRoot, "layerwillchange"));
        assertFalse(fired(mRoot, "layerdidchange"));
        assertNull(lastAnswer(mRoot));
        assertTrue(viewStack().isTransitionInProgress());

        // 400 ms of main-looper time is enough to finish the push.
        idle(400);
        assertTrue(fired(mRoot, "layerdidchange"));
        assertTrue(lastAnswer(mRoot).contains("\"callback\":\"7\",\"status\":\"success\""));
        assertSame(about, viewStack().getActiveWebView());
        // A pushed layer shows a back button; the root layer doesn't.
        assertTrue(about.getTitleBarContainer().getTitleBar().getBackButton().isVisible());
        assertFalse(mRoot.getTitleBarContainer().getTitleBar().getBackButton().isVisible());

        pressBack();
        idle(400);
        assertSame(mRoot, viewStack().getActiveWebView());
        // Back popped the layer rather than leaving the app, and the preload is no longer in use.
        assertFalse(mActivity.isFinishing());
        assertFalse(viewStack().isInUse(about));
    }

    @Test
    public void backPressedAgainWhileALayerIsPoppedPopsItOnce() {
        AGWebViewInterface about = viewStack().getPreLoaded("about");
        call(mRoot, "{\"method\": \"openLayer\", \"parameters\": {\"id\": \"about\"}}");
        idle(1000);
        // The second press comes while the first pop is still running and is swallowed. The root
        // stays on top and the app isn't finished.
        pressBack();
        pressBack();
        idle(1000);
        assertSame(mRoot, viewStack().getActiveWebView());
        assertSame(mRoot, layers().getTopContainer().getWebView());
        assertFalse(viewStack().isInUse(about));
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void openLayerWithANewUrlAnswersOnceItsPageHasLoaded() {
        // The layer is not animated, so the new web view is active at once and already loading the
        // URL.
        call(mRoot, "{\"method\": \"openLayer\", \"parameters\": {\"url\": \"http://localhost/news.html\", \"animated\": false}}");
        AGWebViewInterface news = viewStack().getActiveWebView();
        assertEquals("http://localhost/news.html", url(news));
        idle(1000);
        // No answer yet, even after a second, because the answer waits for the new page's load
        // event.
        assertNull(lastAnswer(mRoot));

        pageLoaded(news);
        assertTrue(lastAnswer(mRoot).contains("success"));
        assertTrue(news.getTitleBarContainer().getTitleBar().getBackButton().isVisible());
    }

    @Test
    public void openLayerFailsWithoutAnIdOrUrlThatGivesAWebView() {
        // An id that isn't preloaded fails at once, leaving the root active and no transition
        // started.
        call(mRoot, "{\"method\": \"openLayer\", \"parameters\": {\"id\": \"nothing\"}}");
        assertTrue(lastAnswer(mRoot).contains("failure"));
        assertSame(mRoot, viewStack().getActiveWebView());
        assertFalse(viewStack().isTransitionInProgress());
    }

    @Test
    public void replaceLayersLeavesOneLayerAndFailsForAnUnknownId() {
        call(mRoot, "{\"method\": \"openLayer\", \"parameters\": {\"id\": \"about\"}}");
        idle(1000);
        // Called from the pushed layer, so the failure is answered to that page.
        call(viewStack().getActiveWebView(), "{\"method\": \"replaceLayers\", \"parameters\": {\"id\": \"nothing\"}}");
        assertTrue(lastAnswer(viewStack().getActiveWebView()).contains(
                "\"message\":\"Could not find a preloaded layer with the identifier provided\""));

        AGWebViewInterface help = viewStack().getPreLoaded("help");
        call(viewStack().getActiveWebView(), "{\"method\": \"replaceLayers\", \"parameters\": {\"id\": \"help\"}}");
        idle(1000);
        assertSame(help, viewStack().getActiveWebView());
        // The help preload replaces the whole stack and becomes its root, with no back button.
        assertTrue(layers().isRootView(layers().getTopContainer()));
        assertFalse(help.getTitleBarContainer().getTitleBar().getBackButton().isVisible());
    }

    @Test
    public void unloadLayerDiscardsAPreloadButNotAnUnknownOrUsedOne() {
        // Covers three outcomes of unloadLayer: an unknown id, a preload in use, and a free
        // preload, which is then gone from the preloads.
        call(mRoot, "{\"method\": \"unloadLayer\", \"parameters\": {\"id\": \"nothing\"}}");
        assertTrue(lastAnswer(mRoot).contains("A preloaded layer with identifier nothing could not be found"));

        call(mRoot, "{\"method\": \"openLayer\", \"parameters\": {\"id\": \"about\"}}");
        idle(1000);
        // "about" is in use once it is opened as a layer, so unloading it fails.
        call(mRoot, "{\"method\": \"unloadLayer\", \"parameters\": {\"id\": \"about\"}}");
        assertTrue(lastAnswer(mRoot).contains("Cannot unload a preloaded layer which is currently in use"));

        call(mRoot, "{\"method\": \"unloadLayer\", \"parameters\": {\"id\": \"help\"}}");
        assertTrue(lastAnswer(mRoot).contains("success"));
        assertNull(viewStack().getPreLoaded("help"));
    }

    @Test
    public void openModalShowsAModalThatBackCloses() throws Exception {
        AGWebViewInterface about = viewStack().getPreLoaded("about");
        // modalwillshow fires, and the modal counts as open before its transition has ended.
        call(mRoot, "{\"method\": \"openModal\", \"parameters\": {\"id\": \"about\"}}");
        assertTrue(fired(mRoot, "modalwillshow"));
        assertTrue(viewStack().hasOpenModal());

        call(mRoot, "{\"method\": \"openModal\", \"parameters\": {\"id\": \"help\"}}");
        // A second modal requested while the first is still opening fails with a message.
        assertTrue(lastAnswer(mRoot).contains("Cannot open modal while another transition is in progress"));

        idleUntilTransitionEnded();
        assertTrue(fired(mRoot, "modaldidshow"));
        assertSame(about, viewStack().getActiveWebView());
        assertFalse(viewStack().isTransitionInProgress());

        pressBack();
        // Back closes the top modal: will-close fires at once, and did-close fires after idling.
        assertTrue(fired(mRoot, "modalwillclose"));
        idle(1000);
        assertTrue(fired(mRoot, "modaldidclose"));
        assertFalse(viewStack().hasOpenModal());
        assertSame(mRoot, viewStack().getActiveWebView());
        // The root is active again, and the app stays open.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void closeTopModalClosesOneAndCloseAllModalCloseAll() throws Exception {
        call(mRoot, "{\"method\": \"openModal\", \"parameters\": {\"id\": \"about\"}}");
        idleUntilTransitionEnded();
        AGWebViewInterface about = viewStack().getActiveWebView();
        // A modal opened by URL from the "about" modal. As with layers, the answer to "about"
        // waits for the new page's load event.
        call(about, "{\"method\": \"openModal\", \"parameters\": {\"url\": \"http://localhost/form.html\"}}");
        idle(1000);
        assertNull(lastAnswer(about));
        pageLoaded(viewStack().getActiveWebView());
        idleUntilTransitionEnded();
        assertEquals("http://localhost/form.html", url(viewStack().getActiveWebView()));
        assertTrue(lastAnswer(about).contains("success"));

        // Closing with false changes the active web view without idling, and only the form modal
        // goes; "about" is still an open modal.
        viewStack().closeTopModal(false);
        assertSame(about, viewStack().getActiveWebView());
        assertTrue(viewStack().hasOpenModal());

        call(about, "{\"method\": \"openModal\", \"parameters\": {\"id\": \"help\"}}");
        idleUntilTransitionEnded();
        assertEquals(viewStack().getPreLoaded("help"), viewStack().getActiveWebView());
        // After closeAllModal(true) and a second of idling, both the "help" and "about" modals are
        // gone and the root is active.
        viewStack().closeAllModal(true);
        idle(1000);
        assertFalse(viewStack().hasOpenModal());
        assertSame(mRoot, viewStack().getActiveWebView());
    }

    @Test
    public void anUnknownMethodAndADrawerCallWithoutDrawersFail() {
        // An unknown method fails, and the answer still carries its callback id "3" and names the
        // method.
        call(mRoot, "{\"method\": \"flyAway\", \"callback\": \"3\"}");
        assertTrue(lastAnswer(mRoot).contains("\"callback\":\"3\",\"status\":\"failure\",\"message\":\"Unknown method: flyAway\""));
        // closeDrawer fails in an app without drawers instead of doing nothing.
        call(mRoot, "{\"method\": \"closeDrawer\"}");
        assertTrue(lastAnswer(mRoot).contains("\"message\":\"Could not find a drawer\""));
    }
}
