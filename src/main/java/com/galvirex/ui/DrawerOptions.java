/*
 * Holds the drawer settings and merges partial maps into them. update(AGJsonObject) turns the
 * object into a map and passes it to update(Map). That method gives the "left" and "right" submaps
 * to their Side objects and reads the "options" submap itself. Each entry is read through
 * getBoolean, getInt or getGestures, which keep the current value unless the entry has the
 * expected type, so an update only changes what it carries. A side's web-view-changed flag is set
 * by Side.update when the id changes and is cleared only through the setters, so a caller reads
 * it, acts on it, then resets it.
 */
package com.galvirex.ui;

import com.galvirex.json.AGJsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The drawers' options, updated from the description's "drawers" or updateDrawer's parameters:
 * {"left": {"id", "showOnAppLoad", "widthOfDrawerInPixels"}, "right": {...}, "options":
 * {"widthOfLayerInPixels", "scrimColor", "showsShadow", "openGestures", "closeGestures"}}.
 * Widths are in DIP. What is absent stays as it was.
 */
public class DrawerOptions {

    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String OPTIONS = "options";
    private static final String ID = "id";
    private static final String SHOW_ON_APP_LOAD = "showOnAppLoad";
    private static final String WIDTH_OF_DRAWER = "widthOfDrawerInPixels";
    private static final String WIDTH_OF_LAYER = "widthOfLayerInPixels";
    private static final String SCRIM_COLOR = "scrimColor";
    private static final String SHOWS_SHADOW = "showsShadow";
    private static final String OPEN_GESTURES = "openGestures";
    private static final String CLOSE_GESTURES = "closeGestures";
    /**
     * getGestures stores gesture names lower-cased, so these default names are lower-case to match
     * them.
     */
    private static final String PAN_BEZEL_CENTER_VIEW = "panbezelcenterview";
    private static final String TAP_CENTER_VIEW = "tapcenterview";
    /**
     * Width in DIP used for a side until its map carries widthOfDrawerInPixels.
     */
    private static final int DEFAULT_WIDTH_OF_DRAWER = 240;

    private final Side mLeft = new Side();
    private final Side mRight = new Side();
    /**
     * Stays 0 until an options map carries a numeric widthOfLayerInPixels.
     */
    private int mWidthOfLayerInPixels = 0;
    /**
     * Null until an options map carries a non-null scrimColor.
     */
    private String mScrimColor;
    private boolean mShowsShadow = true;
    /**
     * Arrays.asList gives a fixed-size list; update replaces the whole list rather than changing
     * it in place.
     */
    private List<String> mOpenGestures = Arrays.asList(PAN_BEZEL_CENTER_VIEW);
    private List<String> mCloseGestures = Arrays.asList(PAN_BEZEL_CENTER_VIEW, TAP_CENTER_VIEW);

    private static class Side {
        private String mWebViewId;
        /**
         * Becomes true only when a different non-null id arrives, and stays true across later
         * updates until a setter clears it; for example id "menu" then "nav" sets it, while "menu"
         * sent twice sets it only the first time.
         */
        private boolean mWebViewChanged = false;
        private boolean mShowOnAppLoad = false;
        private int mWidthOfDrawerInPixels = DEFAULT_WIDTH_OF_DRAWER;

        private void update(Map side) {
            // A side missing from the drawers map keeps all of its settings.
            if (side == null) {
                return;
            }
            // The cast throws ClassCastException if the id is not a String.
            String id = (String) side.get(ID);
            // A null id keeps the previous one, and an equal id does not set the changed flag.
            if (id != null && !id.equals(mWebViewId)) {
                mWebViewId = id;
                mWebViewChanged = true;
            }
            mShowOnAppLoad = getBoolean(side, SHOW_ON_APP_LOAD, mShowOnAppLoad);
            mWidthOfDrawerInPixels = getInt(side, WIDTH_OF_DRAWER, mWidthOfDrawerInPixels);
        }
    }

    public void update(AGJsonObject parameters) {
        update(parameters.toMap());
    }

    /**
     * drawers must be non-null, and each of its "left", "right" and "options" values must be a map
     * or absent, or the cast throws ClassCastException.
     */
    public void update(Map drawers) {
        mLeft.update((Map) drawers.get(LEFT));
        mRight.update((Map) drawers.get(RIGHT));
        Map options = (Map) drawers.get(OPTIONS);
        if (options != null) {
            mWidthOfLayerInPixels = getInt(options, WIDTH_OF_LAYER, mWidthOfLayerInPixels);
            mShowsShadow = getBoolean(options, SHOWS_SHADOW, mShowsShadow);
            if (options.get(SCRIM_COLOR) != null) {
                // Any non-null value is kept as its toString text, so a numeric colour is stored
                // as its decimal text.
                mScrimColor = options.get(SCRIM_COLOR).toString();
            }
            mOpenGestures = getGestures(options, OPEN_GESTURES, mOpenGestures);
            mCloseGestures = getGestures(options, CLOSE_GESTURES, mCloseGestures);
        }
    }

    private static boolean getBoolean(Map map, String key, boolean defaultValue) {
        // A value of any other type, such as the string "true", is ignored and the default kept.
        return map.get(key) instanceof Boolean ? (Boolean) map.get(key) : defaultValue;
    }

    private static int getInt(Map map, String key, int defaultValue) {
        // intValue truncates, so 240.7 becomes 240; a non-numeric value keeps the default.
        return map.get(key) instanceof Number ? ((Number) map.get(key)).intValue() : defaultValue;
    }

    /**
     * Gesture names are matched in lower case.
     */
    private static List<String> getGestures(Map map, String key, List<String> defaultValue) {
        // An absent or non-list value keeps the previous list; an empty list replaces it, leaving
        // no gestures.
        if (!(map.get(key) instanceof List)) {
            return defaultValue;
        }
        List<String> gestures = new ArrayList<>();
        for (Object gesture : (List) map.get(key)) {
            // Locale.US keeps the lower-casing the same on every device locale, so
            // "PanBezelCenterView" always becomes "panbezelcenterview"; a null element throws
            // NullPointerException.
            gestures.add(gesture.toString().toLowerCase(Locale.US));
        }
        return gestures;
    }

    public String getLeftWebViewId() {
        return mLeft.mWebViewId;
    }

    public String getRightWebViewId() {
        return mRight.mWebViewId;
    }

    public boolean isLeftDrawerWebViewChanged() {
        return mLeft.mWebViewChanged;
    }

    /**
     * Callers clear the flag after handling a new left web view, so the next id change can be
     * detected.
     */
    public void setLeftDrawerWebViewChanged(boolean changed) {
        mLeft.mWebViewChanged = changed;
    }

    public boolean isRightDrawerWebViewChanged() {
        return mRight.mWebViewChanged;
    }

    public void setRightDrawerWebViewChanged(boolean changed) {
        mRight.mWebViewChanged = changed;
    }

    public boolean getLeftShowOnAppLoad() {
        return mLeft.mShowOnAppLoad;
    }

    public boolean getRightShowOnAppLoad() {
        return mRight.mShowOnAppLoad;
    }

    public int getLeftWidthOfDrawerInPixels() {
        return mLeft.mWidthOfDrawerInPixels;
    }

    public void setLeftWidthOfDrawerInPixels(int width) {
        mLeft.mWidthOfDrawerInPixels = width;
    }

    public int getRightWidthOfDrawerInPixels() {
        return mRight.mWidthOfDrawerInPixels;
    }

    public void setRightWidthOfDrawerInPixels(int width) {
        mRight.mWidthOfDrawerInPixels = width;
    }

    public int getWidthOfLayerInPixels() {
        return mWidthOfLayerInPixels;
    }

    public String getScrimColor() {
        return mScrimColor;
    }

    public boolean getShowsShadow() {
        return mShowsShadow;
    }

    /**
     * Returns the stored list itself, which is fixed-size while it is still the default.
     */
    public List<String> getOpenGestures() {
        return mOpenGestures;
    }

    public List<String> getCloseGestures() {
        return mCloseGestures;
    }
}
