/*
 * Checks AGJsonObject's dotted-path getters on one nested message. Values are read through nested
 * objects and numbers come back as strings. Any path that is missing, null, goes into an array or
 * reaches the wrong type gives null or the given default rather than throwing. It also checks
 * conversion to nested maps and to lists of maps, and that chained put calls nest objects in
 * toString.
 */
package com.galvirex.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class AGJsonObjectTest {

    /**
     * Built once per test instance from text that may fail to parse, which is why the constructor
     * declares throws Exception.
     */
    private final AGJsonObject mMessage = new AGJsonObject("{\"parameters\": {\"center\": {\"id\": \"news\", \"width\": 60},"
            + " \"left\": [{\"title\": \"Menu\"}, 3], \"animated\": false, \"url\": null}}");

    public AGJsonObjectTest() throws Exception {
    }

    @Test
    public void dottedPathsReadNestedValues() {
        assertEquals("news", mMessage.getString("parameters.center.id"));
        // The number 60 is read back as the string "60".
        assertEquals("60", mMessage.getString("parameters.center.width"));
        assertFalse(mMessage.getBoolean("parameters.animated", true));
        assertEquals(2, mMessage.getArray("parameters.left").length());
        assertEquals("news", mMessage.getObject("parameters.center").getString("id"));
    }

    @Test
    public void missingOrMistypedPathsGiveNullOrTheDefault() {
        assertNull(mMessage.getString("parameters.center.url"));
        assertNull(mMessage.getString("parameters.right.id"));
        // "left" is an array, so a path cannot step into it by key.
        assertNull(mMessage.getString("parameters.left.title"));
        // A JSON null reads as null, not as the string "null".
        assertNull(mMessage.getString("parameters.url"));
        // A string found where a boolean is asked for gives the default.
        assertTrue(mMessage.getBoolean("parameters.center.id", true));
        assertNull(mMessage.getObject("parameters.left"));
        assertNull(mMessage.getArray("parameters.center"));
    }

    @Test
    public void mapsAndPutsKeepTheNesting() {
        Map<String, Object> center = (Map<String, Object>) ((Map) mMessage.toMap().get("parameters")).get("center");
        assertEquals("news", center.get("id"));
        List<Map> left = mMessage.getArray("parameters.left").toListOfMaps();
        // Only object entries survive toListOfMaps: the number 3 in "left" is dropped, leaving one
        // map.
        assertEquals(1, left.size());
        assertEquals("Menu", left.get(0).get("title"));

        AGJsonObject event = new AGJsonObject().put("target", new AGJsonObject().put("webview", "a"));
        assertEquals("{\"target\":{\"webview\":\"a\"}}", event.toString());
    }
}
