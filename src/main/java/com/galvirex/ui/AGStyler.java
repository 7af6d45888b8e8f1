/*
 * Keeps parsed style sheets and per-view style ids in static state shared across the process, and
 * applies background and text colours to views from them. Sheets are stored by id and replaced
 * when the same id is loaded again. updateStyle collects the declarations that match a view's tag
 * and style id across all sheets and applies them down the view tree. init clears both maps, so
 * any sheets loaded before it are gone.
 */
package com.galvirex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Native styles: style sheets of rules such as "navigation-bar { background-color: #336699;
 * color: #ffffff; }" or "#mytab { color: red; }". A selector names the kind of view, which is its
 * tag (navigation-bar, tab-bar, tab-bar-item), or "#" and a style id. Style id rules win over kind
 * rules, later rules over earlier ones. background-color colours the view, color the text of the
 * views in it.
 */
public class AGStyler {

    private static final String TAG = AGStyler.class.getName();
    public static final String NAVIGATION_BAR = "navigation-bar";
    public static final String TAB_BAR = "tab-bar";
    public static final String TAB_BAR_ITEM = "tab-bar-item";
    private static final String BACKGROUND_COLOR = "background-color";
    private static final String COLOR = "color";

    /**
     * Insertion order decides which sheet wins when several declare the same property. Loading a
     * sheet again under an existing id replaces its rules but keeps the sheet's original place in
     * that order.
     */
    private static final Map<String, List<Rule>> sStyleSheets = new LinkedHashMap<>();
    /**
     * Weak keys let a view's style id entry drop once the view is otherwise unreachable.
     */
    private static final Map<View, String> sStyleIds = new WeakHashMap<>();

    private static class Rule {
        private final String mSelector;
        private final Map<String, String> mDeclarations;

        private Rule(String selector, Map<String, String> declarations) {
            mSelector = selector;
            mDeclarations = declarations;
        }
    }

    /**
     * Starts an activity with no style sheets loaded.
     */
    public static void init(Activity activity) {
        Log.d(TAG, "init for " + activity);
        sStyleSheets.clear();
        sStyleIds.clear();
    }

    /**
     * A read failure is only logged and leaves any sheet already loaded under this id in place.
     */
    public static void loadStyleSheet(InputStream inputStream, String id) {
        try {
            loadStyleSheet(IOUtils.toString(inputStream, StandardCharsets.UTF_8), id);
        } catch (IOException e) {
            Log.d(TAG, "Could not read the style sheet " + id, e);
        }
    }

    public static void loadStyleSheet(String content, String id) {
        sStyleSheets.put(id, parse(content));
    }

    private static List<Rule> parse(String content) {
        List<Rule> rules = new ArrayList<>();
        // Comments are removed first, even across lines. For example, "a, b { color: red; }" gives
        // one block, the declarations {color=red} and two rules, a and b, that share that map.
        // Text after the last closing brace, or a block with no opening brace, is skipped.
        for (String block : content.replaceAll("(?s)/\\*.*?\\*/", "").split("}")) {
            int brace = block.indexOf('{');
            if (brace < 0) {
                continue;
            }
            Map<String, String> declarations = new HashMap<>();
            for (String declaration : block.substring(brace + 1).split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    // Property names are trimmed and lowercased and values only trimmed; a later
                    // declaration of the same property in one block replaces the earlier one.
                    declarations.put(declaration.substring(0, colon).trim().toLowerCase(), declaration.substring(colon + 1).trim());
                }
            }
            for (String selector : block.substring(0, brace).split(",")) {
                rules.add(new Rule(selector.trim(), declarations));
            }
        }
        return rules;
    }

    public static void setStyleId(View view, String id) {
        sStyleIds.put(view, id);
        updateStyle(view);
    }

    public static void updateStyle(TitleBarInterface titleBar) {
        updateStyle(titleBar.asView());
    }

    /**
     * Applies the matching rules to the view, then to the views in it that have a kind or a style
     * id of their own.
     */
    public static void updateStyle(View view) {
        Map<String, String> declarations = new HashMap<>();
        // Kind rules are merged first and id rules after, so putAll lets id declarations override
        // kind ones for the same property.
        addDeclarations(declarations, view.getTag() instanceof String ? (String) view.getTag() : null);
        addDeclarations(declarations, sStyleIds.containsKey(view) ? "#" + sStyleIds.get(view) : null);

        if (declarations.containsKey(BACKGROUND_COLOR)) {
            view.setBackgroundColor(Color.parseColor(declarations.get(BACKGROUND_COLOR)));
        }
        if (declarations.containsKey(COLOR)) {
            // Applies the text colour to every TextView under the view. Children with their own
            // rules are restyled after this, so their colours override it in their subtrees.
            setTextColor(view, Color.parseColor(declarations.get(COLOR)));
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // Only children with a String tag or a style id are revisited, and the walk does
                // not go below an unstyled child, so a styled view nested inside one is not
                // reached from here.
                if (child.getTag() instanceof String || sStyleIds.containsKey(child)) {
                    updateStyle(child);
                }
            }
        }
    }

    private static void addDeclarations(Map<String, String> declarations, String selector) {
        for (List<Rule> rules : sStyleSheets.values()) {
            for (Rule rule : rules) {
                if (rule.mSelector.equals(selector)) {
                    declarations.putAll(rule.mDeclarations);
                }
            }
        }
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setTextColor(viewGroup.getChildAt(i), color);
            }
        }
    }
}
