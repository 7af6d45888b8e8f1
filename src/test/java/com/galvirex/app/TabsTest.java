/*
 * Checks the tab screen. Each test starts a non-full-screen app with two tabs: the first points at
 * an icon file that does not exist, and the second at a 4×4 PNG written into the app's files
 * directory beforehand. The tests check that the first tab shows first, that a missing icon leaves
 * its image empty, and that a tap switches the active page. They also check that replacing the
 * tabs keeps a loading layer over the app until every new tab page has loaded.
 */
package com.galvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvirex.json.AGJsonArray;
import com.galvirex.ui.TabScreenView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

public class TabsTest extends AppTestSupport {

    private TabScreenView mTabs;

    @Before
    public void startWithTabs() throws Exception {
        // Mode 0 is MODE_PRIVATE; the icon must exist before start so the tab bar can load it.
        try (OutputStream icon = RuntimeEnvironment.getApplication().openFileOutput("icon.png", 0)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        }
        start("{\"location\": \"http://localhost/index.html\", \"fullscreen\": false, \"tabs\": ["
                + "{\"title\": \"One\", \"target_url\": \"http://localhost/one.html\", \"image_path\": \"missing.png\"},"
                + "{\"title\": \"Two\", \"target_url\": \"http://localhost/two.html\", \"image_path\": \"icon.png\", \"id\": \"second\"}]}");
        // The active screen is the first tab's content, and its parent is the tab screen.
        mTabs = (TabScreenView) viewStack().getActiveScreen().getParentScreen();
    }

    private ViewGroup item(int index) {
        return (ViewGroup) ((ViewGroup) mTabs.getTabBar()).getChildAt(index);
    }

    @Test
    public void theFirstTabShowsAndATapOnAnotherShowsItsPage() {
        assertEquals("http://localhost/one.html", url(viewStack().getActiveWebView()));
        assertEquals(2, ((ViewGroup) mTabs.getTabBar()).getChildCount());
        // The image is child 0 of an item: missing.png gives no drawable while icon.png gives one.
        assertNull(((ImageView) item(0).getChildAt(0)).getDrawable());
        assertNotNull(((ImageView) item(1).getChildAt(0)).getDrawable());

        item(1).performClick();
        assertEquals("http://localhost/two.html", url(viewStack().getActiveWebView()));
        assertSame(mTabs.getCurrentScreen(), viewStack().getActiveScreen());
        // The current tab's view sits two levels below the tab screen's view.
        assertSame(mTabs.getCurrentScreen().asView().getParent().getParent(), mTabs.asView());
    }

    @Test
    public void replaceTabsRebuildsTheTabBarBehindTheLoadingView() throws Exception {
        // Idling first removes the start splash, so root holds only the main layout before the
        // replace.
        idle(3000);
        ViewGroup root = (ViewGroup) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
        viewStack().replaceTabs(mTabs, new AGJsonArray(new JSONArray("["
                + "{\"title\": \"A\", \"target_url\": \"http://localhost/a.html\"},"
                + "{\"title\": \"B\", \"target_url\": \"http://localhost/b.html\"},"
                + "{\"title\": \"C\", \"target_url\": \"http://localhost/c.html\"}]")));
        idle(1000);
        assertEquals(3, ((ViewGroup) mTabs.getTabBar()).getChildCount());
        assertEquals("http://localhost/a.html", url(viewStack().getActiveWebView()));
        // Two children again: the loading view laid over the rebuilt tabs.
        assertEquals(2, root.getChildCount());

        for (String tab : new String[]{"a", "b", "c"}) {
            // The new tab pages are preloaded under their URLs; marking each one loaded lets the
            // loading view go, leaving one child after idling.
            pageLoaded(viewStack().getPreLoaded("http://localhost/" + tab + ".html"));
        }
        idle(2000);
        assertEquals(1, root.getChildCount());
    }
}
