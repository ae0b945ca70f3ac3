/*
 * Exercises the player and portal stores directly on the Robolectric application context, with no
 * screen started. Each test builds a store, writes through its add or insert methods and reads
 * back through its list or lookup methods. Robolectric gives every test a new application, so each
 * test sees only the rows it wrote itself.
 */
package com.rallerel.lawahdtvhop.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallerel.lawahdtvhop.Constants;
import com.rallerel.lawahdtvhop.Models.SeriesChannel;
import com.rallerel.lawahdtvhop.VodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The player API's stores that no screen test reaches: favourites per server apart from movies, and the
 * movie history's limit (the resume positions: MoviesTest and SeriesTest); and the portal's
 * favourites and history under any server or category name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAreKeptPerServerAndApartFromMovies() {
        // Keys are the server URL joined to the channel name, so the same name under two servers
        // makes two distinct entries.
        PlayerFavoriteDB fav = new PlayerFavoriteDB(context);
        fav.addChannel("http://a" + "News");
        fav.addChannel("http://b" + "News");
        fav.addVodChannel("http://a" + "77");
        // Removing server a's News must leave server b's News in place, and the VOD entry must
        // stay in its own list.
        fav.removeChannel("http://a" + "News");
        assertEquals(Arrays.asList("http://bNews"), fav.allChannels());
        assertEquals(Arrays.asList("http://a77"), fav.allVodChannels());
    }

    @Test
    public void historyAtTheLimitDropsTheOldest() {
        // historyLimit is a static shared by every test, so the old value is restored in finally;
        // without that, later tests would run with a limit of 3.
        int limit = Constants.historyLimit;
        Constants.historyLimit = 3;
        try {
            PlayerMoviesSeriesHistoryDB history = new PlayerMoviesSeriesHistoryDB(context);
            // Four adds against a limit of 3: s1, the oldest, is dropped, and s2, s3 and s4 remain
            // in insertion order.
            for (String key : new String[]{"s1", "s2", "s3", "s4"}) {
                history.addVodHistory(key);
            }
            assertEquals(Arrays.asList("s2", "s3", "s4"), history.allVodHistory());
        } finally {
            Constants.historyLimit = limit;
        }
    }

    @Test
    public void movieHistoryAndFavouritesTakeANameStartingWithADigit() {
        VodChannel movie = new VodChannel();
        movie.id = 201;
        FavMoviesHistoryDB history = new FavMoviesHistoryDB(context);
        // A category name that begins with a digit must work for both the history check and the
        // favourites lookup.
        history.insertCatData(movie, "4K Movies");
        assertTrue(history.checkAlreadyExist(201, "4K Movies"));
        FavMoviesDB fav = new FavMoviesDB(context);
        fav.insertCatData(movie, "4K Movies");
        assertEquals(1, fav.getFavChannelsData("4K Movies").size());
    }

    @Test
    public void seriesFavouritesTakeACategoryOfSymbolsOnly() {
        SeriesChannel series = new SeriesChannel();
        series.series_id = "31";
        FavTvSeriesDB fav = new FavTvSeriesDB(context);
        // A category name made only of symbols must still store and return the series id.
        fav.insertCatData(series, "***");
        assertEquals(Arrays.asList("31"), fav.getFavTvSeriesIdData("***"));
    }
}
