/*
 * Tests drawers built from the description: a left drawer "menu", a right drawer "info" and a
 * spare preload "other". Each test starts the app and keeps the root web view and the drawer view
 * of the active screen. It then either opens sides directly or calls updateDrawer and closeDrawer
 * through the bridge as a page would. Drawer slides are animated, so settle plays frames until the
 * expected state is reached, or fails.
 */
package com.galvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galvirex.ui.DrawerScreenViewInterface;
import com.galvirex.ui.LayersScreenViewInterface;
import com.galvirex.ui.TabScreenView;
import com.galvirex.ui.webview.AGWebViewInterface;

import org.junit.Test;

public class DrawersTest extends AppTestSupport {

    /**
     * Ends with the description's closing brace, so callers put it last, after fields such as
     * location and fullscreen.
     */
    private static final String DRAWERS = "\"preloads\": [{\"id\": \"other\", \"location\": \"http://localhost/other.html\"}],"
            + " \"drawers\": {\"left\": {\"id\": \"menu\", \"location\": \"http://localhost/menu.html\"},"
            + " \"right\": {\"id\": \"info\", \"location\": \"http://localhost/info.html\"}}}";

    private AGWebViewInterface mRoot;
    private DrawerScreenViewInterface mDrawer;

    private void startWithDrawers(String description) throws Exception {
        start(description);
        mRoot = viewStack().getActiveWebView();
        // The drawer view belongs to the active screen, the one showing the root page.
        mDrawer = viewStack().getDrawerViewForScreenView(viewStack().getActiveScreen());
    }

    private void startWithDrawers() throws Exception {
        startWithDrawers("{\"location\": \"http://localhost/index.html\", \"fullscreen\": true, " + DRAWERS);
    }

    private DrawerLayout layout() {
        return (DrawerLayout) mDrawer.asView();
    }

    /** Plays the frames of the drawer's slide until it is open, or closed. */
    private void settle(int gravity, boolean open) {
        // Plays up to 200 frames of 16 ms of main-looper time, about 3.2 s. Each frame,
        // computeScroll advances the slide, and the loop stops once the side reaches the wanted
        // state.
        for (int i = 0; i < 200 && layout().isDrawerOpen(gravity) != open; i++) {
            layout().computeScroll();
            idle(16);
        }
        assertEquals(open, layout().isDrawerOpen(gravity));
    }

    @Test
    public void drawersOfTheDescriptionOpenWithTheirEvents() throws Exception {
        startWithDrawers();
        AGWebViewInterface menu = viewStack().getPreLoaded("menu");
        // Both drawer pages are in use from the start, before either side is opened.
        assertTrue(viewStack().isInUse(menu));
        assertTrue(viewStack().isInUse(viewStack().getPreLoaded("info")));

        mDrawer.open("left");
        settle(Gravity.LEFT, true);
        // The root page gets the did-show event with the edge and the id of the drawer's page.
        assertTrue(lastScript(mRoot).contains("\"drawerdidshow\""));
        assertTrue(lastScript(mRoot).contains("\"drawer\":{\"edge\":\"left\"}"));
        assertTrue(lastScript(mRoot).contains("\"id\":\"menu\""));
        assertTrue(fired(mRoot, "drawerwillshow"));

        mDrawer.open("right");
        // Opening the right side while the left is open closes the left first, with its close
        // events.
        settle(Gravity.LEFT, false);
        settle(Gravity.RIGHT, true);
        assertTrue(fired(mRoot, "drawerwillclose"));
        assertTrue(fired(mRoot, "drawerdidclose"));
        assertTrue(lastScript(mRoot).contains("\"edge\":\"right\""));
    }

    @Test
    public void aDrawerDraggedPartWayAndLetGoShowsItsWillEventOnTheNextOpen() throws Exception {
        startWithDrawers();
        long time = SystemClock.uptimeMillis();
        // A drag from x 2 at the left edge to x 60 at height 300, each event 500 ms after the
        // last. After the release the drawer ends up closed.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_UP, 60}};
        for (int[] move : moves) {
            time += 500;
            layout().dispatchTouchEvent(MotionEvent.obtain(time, time, move[0], move[1], 300, 0));
        }
        // The will-show event fires as soon as the drag starts, even though the drawer never
        // opens.
        assertTrue(fired(mRoot, "drawerwillshow"));
        for (int i = 0; i < 100; i++) {
            layout().computeScroll();
            idle(16);
        }
        assertFalse(layout().isDrawerOpen(Gravity.LEFT));
        // Forgets the drag's events, so the next check sees only the second opening.
        scripts(mRoot).clear();

        mDrawer.open("left");
        settle(Gravity.LEFT, true);
        assertTrue(fired(mRoot, "drawerwillshow"));
    }

    @Test
    public void updateDrawerChangesASideAndFailsWithNothingChangedForAnUnknownId() throws Exception {
        startWithDrawers();
        AGWebViewInterface other = viewStack().getPreLoaded("other");
        call(mRoot, "{\"method\": \"updateDrawer\", \"parameters\": {\"left\": {\"id\": \"nothing\"},"
                + " \"options\": {\"openGestures\": []}}}");
        // An unknown id fails the whole call. The empty openGestures in the same call isn't
        // applied, since the lock mode stays unlocked, and "other" isn't taken into use.
        assertTrue(lastAnswer(mRoot).contains("Could not find a preloaded layer with the identifier provided"));
        assertFalse(viewStack().isInUse(other));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, layout().getDrawerLockMode(Gravity.LEFT));

        call(mRoot, "{\"method\": \"updateDrawer\", \"parameters\": {\"left\": {\"id\": \"other\"}}}");
        assertTrue(lastAnswer(mRoot).contains("success"));
        // A known preload becomes the left side and is in use from then on.
        assertTrue(viewStack().isInUse(other));
    }

    @Test
    public void optionsSetTheGestureLocksAndIgnoreAnInvalidScrimColour() throws Exception {
        startWithDrawers();
        call(mRoot, "{\"method\": \"updateDrawer\", \"parameters\": {\"options\": {\"openGestures\": [],"
                + " \"scrimColor\": \"not a colour\"}}}");
        // The invalid scrimColor is ignored, and the call still succeeds.
        assertTrue(lastAnswer(mRoot).contains("success"));
        // An empty openGestures list locks the drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, layout().getDrawerLockMode(Gravity.LEFT));

        call(mRoot, "{\"method\": \"updateDrawer\", \"parameters\": {\"options\": {\"openGestures\": [\"PanBezelCenterView\"],"
                + " \"closeGestures\": []}}}");
        // Naming PanBezelCenterView among openGestures unlocks the drawer again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, layout().getDrawerLockMode(Gravity.LEFT));

        mDrawer.open("left");
        settle(Gravity.LEFT, true);
        // The test takes child 1 of the DrawerLayout as the left side, and that side's first child
        // as the menu's container.
        ViewGroup leftSide = (ViewGroup) layout().getChildAt(1);
        Object menuContainer = leftSide.getChildAt(0);
        // the same id again leaves the side as it is
        call(mRoot, "{\"method\": \"updateDrawer\", \"parameters\": {\"left\": {\"id\": \"menu\"}}}");
        // It is the same object, so the container wasn't rebuilt.
        assertSame(menuContainer, leftSide.getChildAt(0));
    }

    @Test
    public void closeDrawerClosesItAndShowsANewCenterByUrlOrId() throws Exception {
        startWithDrawers();
        AGWebViewInterface menu = viewStack().getPreLoaded("menu");
        mDrawer.open("left");
        settle(Gravity.LEFT, true);

        // Called from the menu's own page; the URL gives the center a new page.
        call(menu, "{\"method\": \"closeDrawer\", \"parameters\": {\"center\": {\"url\": \"http://localhost/news.html\"}}}");
        assertTrue(lastAnswer(menu).contains("success"));
        settle(Gravity.LEFT, false);
        LayersScreenViewInterface center = (LayersScreenViewInterface) mDrawer.getMainContent();
        // The center is a layers screen whose top container now holds the new page, which is also
        // the active one.
        assertEquals("http://localhost/news.html", url(center.getTopContainer().getWebView()));
        assertEquals("http://localhost/news.html", url(viewStack().getActiveWebView()));

        call(menu, "{\"method\": \"closeDrawer\", \"parameters\": {\"center\": {\"id\": \"other\"}}}");
        // An id puts the preload in the center, and the center screen itself is replaced.
        assertSame(viewStack().getPreLoaded("other"), viewStack().getActiveWebView());
        assertNotSame(center, mDrawer.getMainContent());
    }

    @Test
    public void closeDrawerOverTabsSwapsOnlyTheCurrentTabScreen() throws Exception {
        startWithDrawers("{\"location\": \"http://localhost/index.html\", \"tabs\": ["
                + "{\"title\": \"One\", \"target_url\": \"http://localhost/one.html\"},"
                + "{\"title\": \"Two\", \"target_url\": \"http://localhost/two.html\"}], " + DRAWERS);
        TabScreenView tabs = (TabScreenView) mDrawer.getMainContent();
        call(viewStack().getPreLoaded("menu"), "{\"method\": \"closeDrawer\", \"parameters\": {\"center\": {\"id\": \"other\"}}}");
        // The tab screen stays the drawer's main content with both tabs. The preload becomes
        // active in a screen whose parent is the tabs.
        assertSame(tabs, mDrawer.getMainContent());
        assertEquals(2, ((ViewGroup) tabs.getTabBar()).getChildCount());
        assertSame(viewStack().getPreLoaded("other"), viewStack().getActiveWebView());
        assertSame(tabs, viewStack().getActiveScreen().getParentScreen());
    }
}
