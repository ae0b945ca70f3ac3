package com.rallerel.lawahdtvhop.Databases;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rallerel.lawahdtvhop.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The player API's stores that no screen test reaches: favourites per server apart from movies, and the
 * movie history's limit (the resume positions: MoviesTest and SeriesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAreKeptPerServerAndApartFromMovies() {
        PlayerFavoriteDB fav = new PlayerFavoriteDB(context);
        fav.addChannel("http://a" + "News");
        fav.addChannel("http://b" + "News");
        fav.addVodChannel("http://a" + "77");
        fav.removeChannel("http://a" + "News");
        assertEquals(Arrays.asList("http://bNews"), fav.allChannels());
        assertEquals(Arrays.asList("http://a77"), fav.allVodChannels());
    }

    @Test
    public void historyAtTheLimitDropsTheOldest() {
        int limit = Constants.historyLimit;
        Constants.historyLimit = 3;
        try {
            PlayerMoviesSeriesHistoryDB history = new PlayerMoviesSeriesHistoryDB(context);
            for (String key : new String[]{"s1", "s2", "s3", "s4"}) {
                history.addVodHistory(key);
            }
            assertEquals(Arrays.asList("s2", "s3", "s4"), history.allVodHistory());
        } finally {
            Constants.historyLimit = limit;
        }
    }
}
