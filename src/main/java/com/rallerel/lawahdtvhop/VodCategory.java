package com.rallerel.lawahdtvhop;

import org.json.JSONObject;

import java.util.Vector;

/**
 * A VOD (or series) category of the portal, with the movies of it loaded so far and the paging
 * figures the portal gave with them.
 */
public class VodCategory {
    String id;
    String title;
    int censored;
    boolean search;
    int totalItems;
    int maxPageItems = 1;
    final Vector<VodChannel> vodChannels = new Vector<VodChannel>();

    public static VodCategory fromJSON(JSONObject item) {
        VodCategory cat = new VodCategory();
        cat.id = item.optString("id");
        cat.title = item.optString("title");
        cat.censored = item.optInt("censored");
        return cat;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCensored() {
        return censored;
    }

    public boolean isSearch() {
        return search;
    }

    /**
     * Number of movies the portal has in this category (not only those loaded).
     */
    public int getTotalItems() {
        return totalItems;
    }

    public int getMaxPageItems() {
        return maxPageItems;
    }

    public Vector<VodChannel> getVodChannels() {
        return vodChannels;
    }
}
