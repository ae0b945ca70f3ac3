package com.rallerel.lawahdtvhop.Models;

/**
 * The portal category the chosen series was opened from, as ChannelManager hands it to the series
 * detail screen.
 */
public class SeriesCateogory {
    public final String id;
    public final String title;

    public SeriesCateogory(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
