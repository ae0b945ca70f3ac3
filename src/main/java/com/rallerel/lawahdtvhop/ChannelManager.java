package com.rallerel.lawahdtvhop;

import com.rallerel.lawahdtvhop.Models.SeriesCateogory;
import com.rallerel.lawahdtvhop.Models.SeriesChannel;

import java.util.Vector;

/**
 * Process-wide store of what the portal gave: the VOD categories, the movies loaded page by page,
 * the movie being played, and the series, category and season the series screens pass on.
 */
public class ChannelManager {
    static Object padLock = new Object();
    static Vector<VodCategory> vodCategories = new Vector<VodCategory>();
    static Vector<VodChannel> movieList = new Vector<VodChannel>();
    static VodCategory vodCat;
    static VodChannel vodChannel;
    static SeriesCateogory seriesCat;
    static SeriesChannel seriesChannel;
    static SeriesFile seriesFile;
    static SeriesFile vivaSeriesFile;

    public static void clearAll() {
        synchronized (padLock) {
            vodCategories.clear();
            movieList.clear();
            vodCat = null;
            vodChannel = null;
            seriesCat = null;
            seriesChannel = null;
            seriesFile = null;
            vivaSeriesFile = null;
        }
    }

    public static Vector<VodCategory> getVodCategories() {
        return vodCategories;
    }

    /**
     * Replaces the categories and starts the movie list afresh.
     */
    public static void setVodCategories(Vector<VodCategory> categories) {
        synchronized (padLock) {
            vodCategories.clear();
            movieList.clear();
            if (categories != null) {
                vodCategories.addAll(categories);
            }
        }
    }

    public static Vector<VodChannel> getMovieList() {
        return movieList;
    }

    /**
     * Appends a downloaded page; null (a failed download) changes nothing.
     */
    public static void updateMovieList(Vector<VodChannel> movies) {
        if (movies == null) return;
        synchronized (padLock) {
            movieList.addAll(movies);
        }
    }

    /**
     * Sets the category whose movies are shown; the movie list starts again with what of it is
     * loaded.
     */
    public static void setVodCat(VodCategory cat) {
        synchronized (padLock) {
            vodCat = cat;
            movieList.clear();
            if (cat != null) {
                movieList.addAll(cat.getVodChannels());
            }
        }
    }

    public static VodCategory getVodCat() {
        return vodCat;
    }

    public static void setVodChannel(VodChannel channel, int index) {
        vodChannel = channel;
    }

    public static VodChannel getVodChannel() {
        return vodChannel;
    }

    /**
     * The series chosen on the series screen, its category and the season to show.
     */
    public static void setSeries(VodCategory cat, SeriesChannel channel, SeriesFile file) {
        seriesCat = cat == null ? null : new SeriesCateogory(cat.getId(), cat.getTitle());
        seriesChannel = channel;
        seriesFile = file;
    }

    public static SeriesCateogory getSeriesCat() {
        return seriesCat;
    }

    public static SeriesChannel getSeriesChannel() {
        return seriesChannel;
    }

    public static SeriesFile getSeriesFile() {
        return seriesFile;
    }

    public static SeriesFile getVivaSeriesFile() {
        return vivaSeriesFile;
    }
}
