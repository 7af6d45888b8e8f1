/*
 * Wraps an org.json array to give its length, its text and its object entries as Java maps.
 */
package com.galvirex.json;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AGJsonArray {

    private final JSONArray mJsonArray;

    public AGJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    public int length() {
        return mJsonArray.length();
    }

    /**
     * The objects of the array as maps; other entries are left out.
     */
    public List<Map> toListOfMaps() {
        List<Map> list = new ArrayList<>();
        for (int i = 0; i < mJsonArray.length(); i++) {
            // Entries that are not objects, including nested arrays and JSON null, are skipped, so
            // list positions can differ from array indices.
            if (mJsonArray.optJSONObject(i) != null) {
                list.add(AGJsonObject.toMap(mJsonArray.optJSONObject(i)));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return mJsonArray.toString();
    }
}
