/*
 * Reads the app's settings from its parsed description object and converts JSON sections into new
 * Java maps and lists on each call.
 */
package com.galvirex.app;

import com.galvirex.json.AGJsonArray;
import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.ViewStack;

import java.util.List;
import java.util.Map;

/**
 * The app's description: its start page and, when given, its tabs, drawers, initial view,
 * preloads and live reload host. Absent parts read as null.
 */
public class ApplicationDescription {

    private static final String LOCATION = "location";
    private static final String FULLSCREEN = "fullscreen";
    private static final String TABS = "tabs";
    private static final String PRELOADS = "preloads";
    private static final String DRAWERS = "drawers";
    private static final String INITIAL_VIEW = "initial_view";
    private static final String LIVE_RELOAD_HOST = "live_reload_host";

    private final AGJsonObject mDescription;

    public ApplicationDescription(AGJsonObject description) {
        mDescription = description;
    }

    public String getStartUrl() {
        return mDescription.getString(LOCATION);
    }

    public boolean getFullscreen() {
        // Only a JSON boolean counts; a missing key or a string such as "true" gives false.
        return mDescription.getBoolean(FULLSCREEN, false);
    }

    public List<Map<String, String>> getTabs() {
        return getListOfMaps(TABS);
    }

    public List<Map<String, String>> getPreloads() {
        return getListOfMaps(PRELOADS);
    }

    public Map getDrawers() {
        AGJsonObject drawers = mDescription.getObject(DRAWERS);
        // Nested JSON becomes nested maps and lists, with JSON null turned into Java null.
        return drawers != null ? drawers.toMap() : null;
    }

    public Map<String, String> getInitialView() {
        AGJsonObject initialView = mDescription.getObject(INITIAL_VIEW);
        return initialView != null ? (Map) initialView.toMap() : null;
    }

    public String getLiveReloadHost() {
        return mDescription.getString(LIVE_RELOAD_HOST);
    }

    public String getLiveReloadUrl() {
        return ViewStack.HTTP + getLiveReloadHost();
    }

    private List<Map<String, String>> getListOfMaps(String path) {
        AGJsonArray array = mDescription.getArray(path);
        // Array entries that are not JSON objects are dropped, so the list can be shorter than the
        // array. A missing or non-array path gives null, not an empty list.
        return array != null ? (List) array.toListOfMaps() : null;
    }
}
