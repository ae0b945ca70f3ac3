package com.rallerel.lawahdtvhop;

/**
 * One episode of a series season: the ids the portal's file look-up takes.
 */
public class VodFile {
    public String id;
    public String season_id;
    public String series_number;
}
