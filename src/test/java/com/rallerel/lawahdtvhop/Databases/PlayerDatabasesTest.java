package com.rallerel.lawahdtvhop.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.rallerel.lawahdtvhop.Constants;
import com.rallerel.lawahdtvhop.PlayerDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The player-side stores: favourites of the player API, its movie history and the resume
 * positions of both players.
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

    @Test
    public void vlcResumePositionIsUpdatedAndCleared() {
        NewPlayerDB db = new NewPlayerDB(context);
        db.addMovie("Film", "61000", "5400000");
        db.updateMovie("Film", "600000");
        assertEquals("600000", db.getMovieTime("Film"));
        db.removeMovie("Film");
        assertFalse(db.checkExist().contains("Film"));
        assertNull(db.getMovieTime("Film"));
    }

    @Test
    public void ijkResumePositionIsUpdatedAndCleared() {
        PlayerDB db = new PlayerDB(context);
        db.addChannel("ShowS01E02", "61000");
        db.updateChannel("ShowS01E02", "900000");
        assertEquals("900000", db.getChannelTime("ShowS01E02"));
        db.removeChannel("ShowS01E02");
        assertFalse(db.checkExist().contains("ShowS01E02"));
    }
}
