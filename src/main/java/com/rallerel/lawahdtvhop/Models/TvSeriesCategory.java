package com.rallerel.lawahdtvhop.Models;

/**
 * A series category of the player API.
 */
public class TvSeriesCategory {
    private final String catName;

    public TvSeriesCategory(String catName) {
        this.catName = catName;
    }

    public String getCatName() {
        return catName;
    }
}
