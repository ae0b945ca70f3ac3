package com.rallerel.lawahdtvhop;

import org.json.JSONObject;

/**
 * A movie of the portal's VOD list (or one read back from the favourites and history databases).
 * streamUrl holds the portal's cmd, which create_link turns into a playable address.
 */
public class VodChannel {
    public int id;
    public String number = "";
    public String name = "";
    public String logoUrl = "";
    public String rating_imdb = "";
    public String age = "";
    public String category = "";
    public String year = "";
    public String pubDate = "";
    // Running time as the portal gives it.
    public String time = "";
    public String director = "";
    public String actors = "";
    public String description = "";
    public String streamUrl = "";
    public String protocol = "";
    public int hasFiles;
    public boolean useTmpLink;
    // Episode number sent with create_link; empty for a plain movie.
    public String selectedSerie = "";

    /**
     * Reads one item of the portal's VOD list. Its cmd needs create_link unless it is a plain
     * address of a non-custom protocol.
     */
    public static VodChannel fromJSON(JSONObject item) {
        VodChannel ch = new VodChannel();
        ch.id = item.optInt("id");
        ch.number = item.optString("id");
        ch.name = item.optString("name");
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
        ch.streamUrl = item.optString("cmd");
        ch.protocol = item.optString("protocol");
        ch.hasFiles = item.optInt("has_files");
        ch.useTmpLink = "custom".equals(ch.protocol) || !ch.streamUrl.matches("^(https?|rtmp|rtsp)://.*");
        return ch;
    }

    public int channelId() {
        return id;
    }

    public String channelNumber() {
        return number;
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

    public String streamUrl() {
        return streamUrl;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getHasFiles() {
        return hasFiles;
    }

    public boolean useCustomProtocol() {
        return useTmpLink;
    }

    public String getSelectedSerie() {
        return selectedSerie;
    }
}
