package com.rallerel.lawahdtvhop.Models;

import java.util.Vector;

/**
 * A live TV category of the player API and the channels filed under it.
 */
public class LiveCategory {
    private final String catName;
    private final Vector<LiveChannels> channels = new Vector<LiveChannels>();

    public LiveCategory(String catName) {
        this.catName = catName;
    }

    public String getCatName() {
        return catName;
    }

    /**
     * The live list itself, so channels are added to the category through it.
     */
    public Vector<LiveChannels> getChannels() {
        return channels;
    }
}
