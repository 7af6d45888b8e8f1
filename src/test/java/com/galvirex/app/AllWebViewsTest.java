/*
 * Tests what the view stack does to every web view at once, starting from a fullscreen description
 * with a live reload host and one preloaded page, "about".
 */
package com.galvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvirex.ui.TitleBarContainerInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

import org.apache.cordova.dialogs.Notification;
import org.junit.Before;
import org.junit.Test;

public class AllWebViewsTest extends AppTestSupport {

    private AGWebViewInterface mRoot;
    private AGWebViewInterface mAbout;

    @Before
    public void startWithALiveReloadHost() throws Exception {
        start("{\"location\": \"http://localhost/index.html\", \"fullscreen\": true, \"live_reload_host\": \"localhost:4567\","
                + " \"preloads\": [{\"id\": \"about\", \"location\": \"http://localhost/about.html\"}]}");
        mRoot = viewStack().getActiveWebView();
        mAbout = viewStack().getPreLoaded("about");
    }

    @Test
    public void liveReloadReloadsTheActiveWebViewFirstThenTheOthers() {
        // At first only the active web view moves to the live reload host. The preload keeps its
        // old URL until the active page's load event, and then it moves too.
        viewStack().liveReloadAllWebViews();
        assertEquals("http://localhost:4567/index.html", url(mRoot));
        assertEquals("http://localhost/about.html", url(mAbout));

        pageLoaded(mRoot);
        assertEquals("http://localhost:4567/about.html", url(mAbout));
        assertEquals("http://localhost:4567/index.html", url(mRoot));
    }

    @Test
    public void broadcastRunsAScriptInEveryWebView() {
        // The same script is recorded in both the active and the preloaded web view.
        viewStack().broadcastToAllWebViews("window.hello = 1;");
        assertEquals("window.hello = 1;", lastScript(mRoot));
        assertEquals("window.hello = 1;", lastScript(mAbout));
    }

    @Test
    public void anAlertReachesThePagesWithItsTitle() {
        // Raised through the Cordova dialogs plugin. The preloaded, inactive page also gets the
        // event, with the title.
        Notification.alert(mActivity, "Saved", "Your note was saved");
        assertTrue(lastScript(mAbout).contains("\"screenalertdidshow\", {detail: {\"title\":\"Saved\"}}"));
    }

    @Test
    public void aPreRenderedContainerLeavesThePreRenderLayoutOnceLoaded() {
        AGWebViewInterface news = viewStack().createWebView("http://localhost/news.html");
        TitleBarContainerInterface container = viewStack().createTitleBarContainer(news);
        container.presentWebView();
        // Pre-rendering attaches the container to a parent, and its page's load event detaches it
        // again.
        viewStack().preRenderContainer(container);
        assertTrue(container.asView().getParent() != null);

        pageLoaded(news);
        assertFalse(container.asView().getParent() != null);
    }
}
