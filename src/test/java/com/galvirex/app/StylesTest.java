/*
 * Checks native CSS styling. Rules on an element kind restyle every view of that kind, an id rule
 * restyles only the view carrying that style id, and reloading a sheet under the same name
 * replaces its rules. The first test goes through the view stack, loading a sheet first as text
 * and then as a file in the app's native-styles folder. The second calls AGStyler's static methods
 * directly on a bare view tagged with a kind.
 */
package com.galvirex.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvirex.ui.AGStyler;
import com.galvirex.ui.TabScreenView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

public class StylesTest extends AppTestSupport {

    private static int background(View view) {
        // The cast assumes the background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int text(View tabItem) {
        // The last child of a tab item is taken as its title text view.
        return ((TextView) ((ViewGroup) tabItem).getChildAt(((ViewGroup) tabItem).getChildCount() - 1)).getCurrentTextColor();
    }

    @Test
    public void nativeCssColoursTheTitleBarsAndTabs() throws Exception {
        start("{\"location\": \"http://localhost/index.html\", \"tabs\": ["
                + "{\"title\": \"One\", \"target_url\": \"http://localhost/one.html\"},"
                + "{\"title\": \"Two\", \"target_url\": \"http://localhost/two.html\", \"id\": \"second\"}]}");
        View titleBar = viewStack().getActiveWebView().getTitleBarContainer().getTitleBar().asView();
        ViewGroup tabBar = (ViewGroup) ((TabScreenView) viewStack().getActiveScreen().getParentScreen()).getTabBar();
        assertEquals(Color.parseColor("#f5f5f5"), background(titleBar));
        assertEquals(Color.parseColor("#212121"), text(tabBar.getChildAt(1)));

        // The rules are filed under the sheet name "app.css", and updateStyles must run before the
        // colours change.
        viewStack().loadNativeCssFromContent("navigation-bar { background-color: #ff0000; } #second { color: #0000ff }", "app.css");
        viewStack().updateStyles();
        assertEquals(Color.RED, background(titleBar));
        assertEquals(Color.BLUE, text(tabBar.getChildAt(1)));
        // The first tab has no id, so the #second rule leaves it at the default.
        assertEquals(Color.parseColor("#212121"), text(tabBar.getChildAt(0)));

        // Written under the same name as the earlier text sheet, so loading it replaces those
        // rules, which is why the title bar returns to its default.
        File styles = new File(RuntimeEnvironment.getApplication().getFilesDir(), "native-styles");
        styles.mkdirs();
        try (FileWriter writer = new FileWriter(new File(styles, "app.css"))) {
            writer.write("tab-bar { background-color: #00ff00 }");
        }
        viewStack().loadNativeCss("app.css");
        viewStack().updateStyles();
        assertEquals(Color.GREEN, background(tabBar));
        // the reload replaced the sheet's earlier rules
        assertEquals(Color.parseColor("#f5f5f5"), background(titleBar));
    }

    @Test
    public void styleIdRulesWinOverKindRulesAndLaterRulesOverEarlier() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setTag(AGStyler.TAB_BAR);
        AGStyler.init(null);
        // The commented-out black #x rule must be ignored, and the comma list makes both kinds
        // red; two.css, loaded later, turns tab-bar green.
        AGStyler.loadStyleSheet("/* #x { background-color: #000000 } */ #x { background-color: #0000ff }"
                + " tab-bar, navigation-bar { background-color: #ff0000 }", "one.css");
        AGStyler.loadStyleSheet("tab-bar { background-color: #00ff00 }", "two.css");
        AGStyler.updateStyle(view);
        assertEquals(Color.GREEN, background(view));

        // setStyleId restyles at once, and the id rule's blue beats the later kind rule's green.
        AGStyler.setStyleId(view, "x");
        assertEquals(Color.BLUE, background(view));

        view.setTag(AGStyler.NAVIGATION_BAR);
        // No rule targets id "y", so the navigation-bar kind rule from one.css gives red.
        AGStyler.setStyleId(view, "y");
        assertEquals(Color.RED, background(view));
    }
}
