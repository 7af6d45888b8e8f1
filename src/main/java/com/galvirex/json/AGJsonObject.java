/*
 * Wraps an org.json object with chainable writes, typed reads by dotted path, and conversion to
 * plain Java maps and lists. Reads never throw: a missing key, an intermediate value that is not
 * an object, or a value of the wrong type gives null or the default.
 */
package com.galvirex.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON object whose reads take dotted paths, such as "parameters.center.id". A read of a
 * missing path gives null, or the default given.
 */
public class AGJsonObject {

    private final JSONObject mJsonObject;

    public AGJsonObject() {
        this(new JSONObject());
    }

    public AGJsonObject(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public AGJsonObject(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    public AGJsonObject put(String key, Object value) {
        try {
            // A wrapped AGJsonObject is unwrapped so it nests as a JSON object. org.json rejects
            // values such as non-finite numbers with JSONException, which is rethrown here as
            // IllegalArgumentException.
            mJsonObject.put(key, value instanceof AGJsonObject ? ((AGJsonObject) value).mJsonObject : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON value for " + key, e);
        }
        return this;
    }

    private Object get(String path) {
        String[] keys = path.split("\\.");
        JSONObject parent = mJsonObject;
        // For example, "parameters.center.id" walks through parameters, then center, and reads id
        // from center. If parameters is missing or is not an object, parent becomes null and the
        // read gives null.
        for (int i = 0; i < keys.length - 1 && parent != null; i++) {
            parent = parent.optJSONObject(keys[i]);
        }
        return parent != null ? parent.opt(keys[keys.length - 1]) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        // Non-string values come back as their text, so the number 1 reads as "1"; JSON null reads
        // as null.
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public AGJsonObject getObject(String path) {
        Object value = get(path);
        return value instanceof JSONObject ? new AGJsonObject((JSONObject) value) : null;
    }

    public AGJsonArray getArray(String path) {
        Object value = get(path);
        return value instanceof JSONArray ? new AGJsonArray((JSONArray) value) : null;
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        Object value = get(path);
        // Only a real JSON boolean is returned; the string "true" or the number 1 gives the
        // default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * The object as maps, lists and plain values, nested as in the JSON.
     */
    public Map<String, Object> toMap() {
        return toMap(mJsonObject);
    }

    static Map<String, Object> toMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(jsonObject.opt(key)));
        }
        return map;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so converted maps hold no JSONObject.NULL markers.
        return value == JSONObject.NULL ? null : value;
    }

    @Override
    public String toString() {
        return mJsonObject.toString();
    }
}
