package com.rallerel.lawahdtvhop.Models;

import java.util.Vector;

/**
 * A movie category of the player API and the movies filed under it.
 */
public class MovieCategory {
    private final String catName;
    private final Vector<MovieChannels> channels = new Vector<MovieChannels>();

    public MovieCategory(String catName) {
        this.catName = catName;
    }

    public String getCatName() {
        return catName;
    }

    /**
     * The live list itself, so movies are added to the category through it.
     */
    public Vector<MovieChannels> getChannels() {
        return channels;
    }
}
