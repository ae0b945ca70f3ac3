/*
 * Holds one series' details in public string fields, filled from a portal JSON item by fromJSON or
 * set directly. Its getters return the fields unchanged.
 */
package com.rallerel.lawahdtvhop.Models;

import org.json.JSONObject;

/**
 * A series of the portal's series list (or a favourite series read back from FavTvSeriesDB).
 */
public class SeriesChannel {
    public String series_id = "";
    public String name = "";
    public String logoUrl = "";
    public String rating_imdb = "";
    public String age = "";
    public String category = "";
    public String year = "";
    public String pubDate = "";
    public String time = "";
    public String director = "";
    public String actors = "";
    public String description = "";
    public int hasFiles;
    /**
     * fromJSON sets this to true; an instance made with new keeps false until a caller sets it.
     */
    public boolean useTmpLink;

    /**
     * Reads one item of the portal's series list.
     */
    public static SeriesChannel fromJSON(JSONObject item) {
        // optString and optInt turn a missing key into "" and 0, so each field still gets a value
        // from a sparse item.
        SeriesChannel ch = new SeriesChannel();
        ch.series_id = item.optString("id");
        ch.name = item.optString("name");
        // Several JSON keys differ from the field names: the logo comes from screenshot_uri,
        // category from genres_str and pubDate from added.
        ch.logoUrl = item.optString("screenshot_uri");
        ch.rating_imdb = item.optString("rating_imdb");
        ch.age = item.optString("age");
        ch.category = item.optString("genres_str");
        ch.year = item.optString("year");
        ch.pubDate = item.optString("added");
        ch.time = item.optString("time");
        ch.director = item.optString("director");
        ch.actors = item.optString("actors");
        ch.description = item.optString("description");
        ch.hasFiles = item.optInt("has_files");
        ch.useTmpLink = true;
        return ch;
    }

    public String getSeries_id() {
        return series_id;
    }

    /**
     * Returns the same value as getSeries_id, so either method reads the series id.
     */
    public String channelId() {
        return series_id;
    }

    public String channelName() {
        return name;
    }

    public String logoUrl() {
        return logoUrl;
    }

    public String getRatingImdb() {
        return rating_imdb;
    }

    public String getAge() {
        return age;
    }

    public String channelCategory() {
        return category;
    }

    public String getYear() {
        return year;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getTime() {
        return time;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

    public String channelDescription() {
        return description;
    }

    public int getHasFiles() {
        return hasFiles;
    }
}
