/*
 * Holds a process-wide, static catalogue of live channels, movies, series, seasons, catch-up data
 * and EPG listings. The update methods fill it one item at a time, and the getters return the
 * shared vectors themselves. padLock serializes clearAll, the category name builders and the EPG
 * swap, while single adds rely on Vector's own synchronized methods. Category name lists put fixed
 * entries such as ALL and FAVORITE ahead of the loaded names, so callers must offset positions.
 * clearAll leaves the favorite lists and the category id-to-name map untouched.
 */
package com.rallerel.lawahdtvhop;

import android.content.Context;

import com.rallerel.lawahdtvhop.Models.LiveCategory;
import com.rallerel.lawahdtvhop.Models.LiveChannels;
import com.rallerel.lawahdtvhop.Models.MovieCategory;
import com.rallerel.lawahdtvhop.Models.MovieChannels;
import com.rallerel.lawahdtvhop.Models.SeasonChannels;
import com.rallerel.lawahdtvhop.Models.TvSeriesCategory;
import com.rallerel.lawahdtvhop.Models.TvSeriesChannels;

import java.util.HashMap;
import java.util.Vector;

public class ChannelManager1 {
    /**
     * Monitor shared by the block operations here; getNamedCategory locks liveCategories instead.
     */
    static Object padLock = new Object();
    public static Vector<LiveCategory> liveCategories = new Vector<LiveCategory>();
    public static Vector<MovieCategory> movieCategories = new Vector<MovieCategory>();
    public static Vector<TvSeriesCategory> tvSeriesCategories = new Vector<TvSeriesCategory>();
    static Vector<LiveChannels> allChannels = new Vector<LiveChannels>();
    static Vector<MovieChannels> allMovies = new Vector<MovieChannels>();
    static Vector<TvSeriesChannels> allSeries = new Vector<TvSeriesChannels>();
    /**
     * Keyed by the season id, parsed to an int in updateSeasons.
     */
    public static HashMap<Integer, SeasonChannels> seasonChannelsHashMap = new HashMap<Integer, SeasonChannels>();
    public static Vector<String> catchUpCategories = new Vector<String>();
    public static Vector<LiveChannels> catchUpChannels = new Vector<LiveChannels>();
    /**
     * Maps catch-up category ids to display names and is read by getCatchUpCategoriesString.
     */
    public static HashMap<String, String> catIdToNameMap = new HashMap<String, String>();
    static Vector<ChannelEpgListings> epgListings = new Vector<>();


    public static Vector<String> favChannelsNamesList = new Vector<String>();
    public static Vector<String> favMovieIdsList = new Vector<String>();
    public static Vector<String> favSeriesIdsList = new Vector<String>();

    /**
     * Empties every content store while holding padLock, so a category name build cannot run
     * partway through the clear. The favorite lists and catIdToNameMap keep their entries.
     */
    public static void clearAll() {
        synchronized (padLock) {
            liveCategories.clear();
            movieCategories.clear();
            tvSeriesCategories.clear();
        allChannels.clear();
        allMovies.clear();
        allSeries.clear();
            seasonChannelsHashMap.clear();
        catchUpCategories.clear();
        catchUpChannels.clear();
            epgListings.clear();
    }
    }

    public static Vector<String> getLiveCatString(Context context) {

        Vector<String> catNames = new Vector<String>();
        synchronized (padLock) {

            // Two fixed entries come first, so category i of liveCategories lands at position i +
            // 2 in the result.
            catNames.add("ALL");
            catNames.add("FAVORITE");
        for (int i = 0; i < liveCategories .size(); i++) {
            catNames.add(liveCategories.get(i).getCatName());
        }
        }
        return catNames;
    }


    /**
     * Matching is exact and case-sensitive, and the first match wins. Returns null when no
     * category has that name. The list is locked while it is walked, so a reload waits.
     */
    public static LiveCategory getNamedCategory(String name)
    {
        LiveCategory toReturn=null;
        synchronized (liveCategories) {
        for(LiveCategory category:liveCategories)
        {
            if( category.getCatName().equals(name) )
            {
                toReturn=category;
                break;
            }
        }
        }

        return toReturn;
    }

    public static void updateChannels(LiveChannels channel) {

        try{
            allChannels.add(channel);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static Vector<LiveChannels> getAllChannels() {

        // Returns the shared vector itself, so a caller sees later adds and a later clearAll.
        return allChannels;

    }

    public static void updateMovies(MovieChannels movie) {

        try{
            allMovies.add(movie);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static Vector<MovieChannels> getAllMovies() {

        return allMovies;

    }

    public static Vector<String> getMovieCatString(Context context) {
        Vector<String> catNames = new Vector<String>();
        synchronized (padLock) {
            // Three fixed entries lead here, so movie category i sits at position i + 3;
            // getSeriesCatString uses the same layout.
            catNames.add("ALL");
            catNames.add("FAVORITE");
            catNames.add("History");
            for (int i = 0; i < movieCategories.size(); i++) {
                catNames.add(movieCategories.get(i).getCatName());
            }
        }
        return catNames;
    }

    public static void updateSeries(TvSeriesChannels series) {

        try{
            allSeries.add(series);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static Vector<TvSeriesChannels> getAllSeries() {

        return allSeries;

    }

    public static Vector<String> getSeriesCatString(Context context) {

        Vector<String> catNames = new Vector<String>();
        synchronized (padLock) {
            catNames.add("ALL");
            catNames.add("FAVORITE");
            catNames.add("History");
            for (int i = 0; i < tvSeriesCategories.size(); i++) {
                catNames.add(tvSeriesCategories.get(i).getCatName());
            }
        }
        return catNames;
    }

    public static void updateSeasons(String seid, SeasonChannels season) {

        try{
            // The id must parse as a decimal int: "12" is stored under key 12, while "S1" throws
            // NumberFormatException, which is caught and printed, and nothing is stored. A
            // repeated id replaces the earlier season.
            seasonChannelsHashMap.put(Integer.parseInt(seid), season);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void addCatchUpCategory(String category) {
        if (category == null) return;
        // Keeps catchUpCategories free of duplicates, in the order the categories were first seen.
        if ( ! catchUpCategories.contains(category)) {
            catchUpCategories.add(category);
        }
    }

    /**
     * Returns the raw category ids after a leading "All", in the order they were added.
     */
    public static Vector<String> getCatchUpCategoriesIdString() {
        Vector<String> s = new Vector<String>();
        s.add("All");
        for (String category : catchUpCategories) {
            s.add(category);
        }
        return s;
    }

    public static Vector<String> getCatchUpCategoriesString() {
        Vector<String> s = new Vector<String>();
        s.add("All");
        for (String category : catchUpCategories) {
            // An id with no entry in catIdToNameMap yields a null element, which keeps positions
            // aligned with getCatchUpCategoriesIdString.
            s.add(catIdToNameMap.get(category));
        }
        return s;
    }

    public static void updateCatchUpChannel(LiveChannels channel) {
        catchUpChannels.add(channel);
    }

    public static Vector<LiveChannels> getAllCatchUpChannels() {
        return catchUpChannels;
    }

    /**
     * A null list is ignored and the current listings stay. Otherwise the clear and the refill
     * happen under padLock as one step relative to the other padLock holders.
     */
    public static void updateChannelEpgList(Vector<ChannelEpgListings> channelEpgList) {
        if (channelEpgList == null) return;
        synchronized (padLock) {
            epgListings.clear();
            epgListings.addAll(channelEpgList);
        }
    }
}
