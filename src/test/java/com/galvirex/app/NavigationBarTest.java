/*
 * Exercises the title-bar bridge methods of a pushed layer. Each test starts a full-screen app
 * with an "about" preload and opens that preload over the root page through an openLayer call. It
 * then sends JSON messages to that layer's web view and checks the buttons, visibility and answers
 * that come back. The buttons helper reads the title bar's view tree directly: child 0 is taken as
 * the left buttons and child 1 as the right ones, so the assertions depend on that layout order.
 */
package com.galvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galvirex.ui.TitleBarInterface;
import com.galvirex.ui.webview.AGWebViewInterface;

import org.junit.Before;
import org.junit.Test;

public class NavigationBarTest extends AppTestSupport {

    /**
     * The start page that stays beneath the opened layer; tests compare it with the active web
     * view after a pop and send calls to it to check root-level behaviour.
     */
    private AGWebViewInterface mRoot;
    /**
     * Fetched before openLayer, so this is the same instance that ends up shown on top.
     */
    private AGWebViewInterface mAbout;

    @Before
    public void startAndOpenALayer() throws Exception {
        start("{\"location\": \"http://localhost/index.html\", \"fullscreen\": true,"
                + " \"preloads\": [{\"id\": \"about\", \"location\": \"http://localhost/about.html\"}]}");
        mRoot = viewStack().getActiveWebView();
        mAbout = viewStack().getPreLoaded("about");
        call(mRoot, "{\"method\": \"openLayer\", \"parameters\": {\"id\": \"about\"}}");
        // Lets the layer animation run out before any test inspects the title bar.
        idle(1000);
    }

    private static TitleBarInterface titleBar(AGWebViewInterface webView) {
        return webView.getTitleBarContainer().getTitleBar();
    }

    /** The texts of the visible buttons on a side of the title bar: 0 left, 1 right. */
    private static String buttons(AGWebViewInterface webView, int side) {
        // Both casts throw ClassCastException if the title bar's view or the chosen child is not a
        // ViewGroup.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) titleBar(webView).asView()).getChildAt(side);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Hidden buttons are skipped, so a back button that exists but is not shown adds no
            // text; texts are space-joined and trimmed, e.g. "Back" and "Menu" give "Back Menu".
            if (buttons.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.append(((Button) buttons.getChildAt(i)).getText()).append(' ');
            }
        }
        return texts.toString().trim();
    }

    @Test
    public void setNavigationBarButtonsKeepsTheBackButtonAndAnswersATap() {
        call(mAbout, "{\"method\": \"setNavigationBarButtons\", \"callback\": \"b\", \"parameters\": {"
                + "\"left\": [{\"title\": \"Menu\"}], \"right\": [{\"title\": \"Save\"}, {\"title\": \"Share\"}]}}");
        // The back button stays first on the left because this layer sits over the root, and the
        // new buttons follow it.
        assertEquals("Back Menu", buttons(mAbout, 0));
        assertEquals("Save Share", buttons(mAbout, 1));
        // The callback "b" is not answered when the buttons are set, only when one is tapped.
        assertNull(lastAnswer(mAbout));

        ((ViewGroup) ((ViewGroup) titleBar(mAbout).asView()).getChildAt(1)).getChildAt(1).performClick();
        assertTrue(lastAnswer(mAbout).contains("\"callback\":\"b\",\"status\":\"success\","
                + "\"result\":{\"side\":\"right\",\"index\":1,\"title\":\"Share\"}"));

        // an empty side is left as it was
        call(mAbout, "{\"method\": \"setNavigationBarButtons\", \"parameters\": {\"left\": [], \"right\": [{\"title\": \"Done\"}]}}");
        assertEquals("Back Menu", buttons(mAbout, 0));
        assertEquals("Done", buttons(mAbout, 1));
    }

    @Test
    public void theBackButtonIsKeptOnlyWhenShownAndNotOverridden() {
        call(mAbout, "{\"method\": \"setNavigationBarButtons\", \"parameters\": {"
                + "\"left\": [{\"title\": \"Menu\"}], \"overrideBackButton\": true}}");
        // With overrideBackButton true the back button is dropped, leaving only "Menu".
        assertEquals("Menu", buttons(mAbout, 0));

        // The root page has no layer beneath it, so no back button shows there even without the
        // override.
        call(mRoot, "{\"method\": \"setNavigationBarButtons\", \"parameters\": {\"left\": [{\"title\": \"Menu\"}]}}");
        assertEquals("Menu", buttons(mRoot, 0));
    }

    @Test
    public void aTapOnTheBackButtonPopsTheLayer() {
        ((View) titleBar(mAbout).getBackButton()).performClick();
        idle(1000);
        // After the pop the very same root instance is active again.
        assertSame(mRoot, viewStack().getActiveWebView());
    }

    @Test
    public void setNavigationBarVisibilityHidesAndShowsTheBar() {
        View bar = titleBar(mAbout).asView();
        // A message without "visible" is expected to hide the bar, and with animated false the
        // change is immediate, so GONE is checked without idling.
        call(mAbout, "{\"method\": \"setNavigationBarVisibility\", \"parameters\": {\"animated\": false}}");
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(lastAnswer(mAbout).contains("success"));

        call(mAbout, "{\"method\": \"setNavigationBarVisibility\", \"parameters\": {\"visible\": true}}");
        idle(1000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // After the show animation has run, alpha must be exactly 1, checked with zero tolerance.
        assertEquals(1f, bar.getAlpha(), 0f);

        call(mAbout, "{\"method\": \"setNavigationBarVisibility\", \"parameters\": {\"visible\": false}}");
        // An animated hide leaves the bar VISIBLE until the animation finishes, so GONE is checked
        // only after idling.
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(1000);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void showNavigationBarShowsTheBar() {
        // Hidden directly, without animation, on the about layer.
        titleBar(mAbout).hide(false);
        // Sent to the root web view, yet the test expects the bar of the active about layer to be
        // shown and the answer to reach the root.
        call(mRoot, "{\"method\": \"showNavigationBar\"}");
        assertEquals(View.VISIBLE, titleBar(mAbout).asView().getVisibility());
        assertTrue(lastAnswer(mRoot).contains("success"));
    }
}
