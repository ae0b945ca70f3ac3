/*
 * Builds a season from a portal JSON item, keeping the raw strings, and optString turns any
 * missing field into an empty string.
 */
package com.rallerel.lawahdtvhop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Vector;

/**
 * A season of a series: its cmd and episode numbers, which create_link takes together.
 */
public class SeriesFile {
    public String id = "";
    public String name = "";
    public String cmd = "";
    public Vector<String> series = new Vector<String>();
    /**
     * fromJSON never fills this list, so it stays an empty Vector unless a caller adds to it.
     */
    public List<VodFile> vodFileList = new Vector<VodFile>();

    public static SeriesFile fromJSON(JSONObject item) {
        SeriesFile file = new SeriesFile();
        file.id = item.optString("id");
        file.name = item.optString("name");
        file.cmd = item.optString("cmd");
        // A missing or non-array "series" leaves the list empty; each number is kept as text, so 3
        // becomes "3".
        JSONArray numbers = item.optJSONArray("series");
        if (numbers != null) {
            for (int i = 0; i < numbers.length(); i++) {
                file.series.add(numbers.optString(i));
            }
        }
        return file;
    }
}
